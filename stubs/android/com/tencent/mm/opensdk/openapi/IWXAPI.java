// Stand-in for the WeChat SDK's IWXAPI (WeChat app/SDK not available here).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Only two of the WeChat SDK's IWXAPI methods are declared here; registerApp and handleIntent,
 * among others, are absent.
 */
public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
