/*
 * Declares an empty class; its instances hold no data or methods.
 */
package com.meltavel.base.http;

public class HttpEmptyResponse {

}
