package com.fenvilin.letalk.async;

/**
 * Work run by the task framework; the controller passed in gives access to associated params.
 */
public interface AsyncWork<ParamT,ProgressT,ReturnT> {
  /**
   * The callback. everything happens in this very method.
   * @param async the framework work object for getting association params.
   * @param param many types of params.
   * @return many types of result.
   * @throws Exception if the callback fails it can throw exception
   */
  ReturnT call(TaskController<ParamT,ProgressT,ReturnT> async, ParamT param)
      throws Exception;
}
