// Stand-in for the WeChat SDK's BaseReq (WeChat app/SDK not available here).
package com.tencent.mm.opensdk.modelbase;

/**
 * The SDK's BaseReq declares abstract getType and checkArgs; this one declares no members at all.
 */
public abstract class BaseReq {
}
