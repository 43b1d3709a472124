// Stand-in for the WeChat SDK's BaseResp (billing): the answer IWXAPI.handleIntent hands to
// IWXAPIEventHandler.onResp (errCode 0 = done, -2 = cancelled by the user).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
