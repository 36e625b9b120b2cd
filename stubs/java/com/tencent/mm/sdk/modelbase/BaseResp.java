// Stand-in for the legacy WeChat pay SDK's response (not served): a response travels in an intent's extras.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public int errCode;

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_baseresp_errcode", errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
    }
}
