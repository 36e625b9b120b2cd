// Stand-in for the speech-evaluation SDK's entry point (vendor SDK, not served): keeps the key, evaluates nothing.
package com.lanvatia;

import android.content.Context;

public class ChiVoixOperate {
    private static final ChiVoixOperate INSTANCE = new ChiVoixOperate();
    private Context context;
    private String appKey;

    public static ChiVoixOperate getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }
}
