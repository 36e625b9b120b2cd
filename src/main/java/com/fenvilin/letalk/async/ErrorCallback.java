/*
 * Receives an id, the exception thrown and the original parameter.
 */
package com.fenvilin.letalk.async;

public interface ErrorCallback<ParamT> {
  void onError(int id, Exception e, ParamT param);
}
