// Stand-in for the WeChat SDK's BaseReq (billing): a request sent through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
