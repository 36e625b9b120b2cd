package com.fenvilin.letalk.async;

/**
 * Receives a finished task's id, its result and the param it ran with.
 */
public interface ResultCallback<ParamT,ReturnT> {
  /**
   * The callback. everything happens in this very method.
   * @param id the id of this background task.
   * @param result the result of the call work.
   * @param param the param of the call work.
   */
  void onResult(int id,ReturnT result,ParamT param);
}
