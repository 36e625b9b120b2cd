// Stand-in for the speech-evaluation SDK's entry point (vendor SDK, not served): keeps the context the recording engine writes its files under.
package com.lanvatia;

import android.content.Context;

public class ChiVoixOperate {
    private static final ChiVoixOperate INSTANCE = new ChiVoixOperate();
    private Context context;

    public static ChiVoixOperate getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
        this.context = context.getApplicationContext();
    }

    Context getContext() {
        return context;
    }
}
