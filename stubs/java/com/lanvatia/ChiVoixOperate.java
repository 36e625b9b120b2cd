// Stand-in for the speech-evaluation SDK's entry point (vendor SDK, not served): there is no engine to start.
package com.lanvatia;

import android.content.Context;

public class ChiVoixOperate {
    private static final ChiVoixOperate INSTANCE = new ChiVoixOperate();

    public static ChiVoixOperate getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
    }
}
