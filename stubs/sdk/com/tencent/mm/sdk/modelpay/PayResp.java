// Stand-in for the WeChat SDK's PayResp: WeChat Pay's answer to a PayReq, errCode 0 for paid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The SDK's PayResp also carries prepayId, returnKey and extData; only errCode exists here.
 */
public class PayResp extends BaseResp {
}
