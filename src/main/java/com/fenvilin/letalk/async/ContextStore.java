/*
 * Stores and retrieves an Android Context under a string tag.
 */
package com.fenvilin.letalk.async;

import android.content.Context;

public interface ContextStore {
  void setContext(String tag,Context context);
  Context getContext(String tag);
}
