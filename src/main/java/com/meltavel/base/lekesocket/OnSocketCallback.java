package com.meltavel.base.lekesocket;

import android.support.annotation.NonNull;

public interface OnSocketCallback {

    /**
     * @param obj the value parsed into the action's registered class, or the raw text
     */
    void onCallback(@NonNull String action, @NonNull Object obj);
}
