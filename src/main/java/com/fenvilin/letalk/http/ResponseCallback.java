/*
 * Adds handleResponse, taking a U, to Retrofit's Callback for T.
 */
package com.fenvilin.letalk.http;

public interface ResponseCallback<U, T> extends retrofit2.Callback<T> {
	void handleResponse(U response);
}
