// Stand-in for the WeChat SDK's WXAPIFactory: its IWXAPI answers every sign-in, share and payment as a user who cancels.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static int answerErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    private static String answerAuthCode = null;

    public static IWXAPI createWXAPI(Context _context, String _appId) {
        return createWXAPI(_context, _appId, false);
    }

    /**
     * The app id and the signature flag are ignored, where the SDK ties the API to that id for
     * talking to WeChat.
     */
    public static IWXAPI createWXAPI(Context _context, String _appId, boolean _checkSignature) {
        return new LocalWXAPI(_context);
    }

    /**
     * For tests only: the errCode (and, for a sign-in, the code) that the next answers carry.
     */
    public static void setTestAnswer(int _errCode, String _authCode) {
        answerErrCode = _errCode;
        answerAuthCode = _authCode;
    }

    /**
     * As WeChat does, the answer comes back by starting the app's wxapi entry screen, whose
     * handleIntent hands it to the IWXAPIEventHandler.
     */
    private static class LocalWXAPI implements IWXAPI {
        private static final String EXTRA_KIND = "_wxapi_kind";
        private static final String EXTRA_ERR_CODE = "_wxapi_errcode";
        private static final String EXTRA_CODE = "_wxapi_code";
        private static final String EXTRA_STATE = "_wxapi_state";

        private final Context context;

        LocalWXAPI(Context _context) {
            context = _context;
        }

        @Override
        public boolean registerApp(String _appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true, even with no WeChat client, where the SDK reports whether WeChat is
            // installed.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq _req) {
            Intent intent = new Intent();
            // The SDK hands the request to WeChat. This one answers at once with the errCode that
            // setTestAnswer set before the send, a cancel by default.
            intent.putExtra(EXTRA_ERR_CODE, answerErrCode);
            if (_req instanceof PayReq) {
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_KIND, "pay");
            } else {
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                if (_req instanceof SendAuth.Req) {
                    intent.putExtra(EXTRA_KIND, "auth");
                    intent.putExtra(EXTRA_STATE, ((SendAuth.Req) _req).state);
                    if (answerErrCode == BaseResp.ErrCode.ERR_OK) {
                        intent.putExtra(EXTRA_CODE, answerAuthCode);
                    }
                } else {
                    intent.putExtra(EXTRA_KIND, "share");
                }
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent _intent, IWXAPIEventHandler _handler) {
            String kind = _intent == null ? null : _intent.getStringExtra(EXTRA_KIND);
            if (kind == null) {
                return false;
            }
            BaseResp resp;
            if ("auth".equals(kind)) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = _intent.getStringExtra(EXTRA_CODE);
                authResp.state = _intent.getStringExtra(EXTRA_STATE);
                resp = authResp;
            } else if ("pay".equals(kind)) {
                resp = new PayResp();
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = _intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            _handler.onResp(resp);
            return true;
        }
    }
}
