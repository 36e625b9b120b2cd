// Stand-in for the legacy WeChat pay SDK's request (not served).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
