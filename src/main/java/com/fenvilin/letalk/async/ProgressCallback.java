/*
 * Receives an id together with any number of progress values.
 */
package com.fenvilin.letalk.async;

public interface ProgressCallback<ProgressT> {
  void onProgress(int id, ProgressT... progress);
}
