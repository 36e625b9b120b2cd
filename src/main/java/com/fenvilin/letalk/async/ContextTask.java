package com.fenvilin.letalk.async;

import android.content.Context;

/**
 * Inherits
 * {@link TaskController}
 * and it combines the user's {@link Context}.
 *
 *
 * @param <ParamT>
 * @param <ProgressT>
 * @param <ReturnT>
 */
public class ContextTask<ParamT,ProgressT,ReturnT>
    extends TaskController<ParamT,ProgressT,ReturnT>
{
  /**
   * Adds nothing beyond TaskController; the context goes straight to the super constructor.
   */
  public ContextTask(Context context) {
    super(context);
  }
}
