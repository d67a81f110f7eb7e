// Stand-in for the Alipay share SDK's APAPIFactory: its IAPApi answers every share as a user who cancels.
package com.alipay.share.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class APAPIFactory {
    private static int answerErrCode = -2;

    public static IAPApi createZFBApi(Context _context, String _appId, boolean _checkSignature) {
        return new LocalAPApi(_context);
    }

    /**
     * For tests only: the errCode the next share answers carry (0 done, -2 cancelled).
     */
    public static void setTestAnswer(int _errCode) {
        answerErrCode = _errCode;
    }

    /**
     * The answer comes back as a new intent to the sharing screen, whose handleIntent hands it to
     * the IAPAPIEventHandler. With no screen to return to, no answer comes.
     */
    private static class LocalAPApi implements IAPApi {
        private static final String EXTRA_ERR_CODE = "_alipay_share_errcode";

        private final Context context;

        LocalAPApi(Context _context) {
            context = _context;
        }

        @Override
        public boolean isZFBAppInstalled() {
            // Always true here; the real API checks for an installed Alipay app.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq _req) {
            if (!(context instanceof Activity)) {
                return false;
            }
            // Where the real sendReq opens Alipay, this one only relaunches the current screen.
            Intent intent = new Intent(context, context.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(EXTRA_ERR_CODE, answerErrCode);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent _intent, IAPAPIEventHandler _handler) {
            if (_intent == null || !_intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = _intent.getIntExtra(EXTRA_ERR_CODE, -2);
            _handler.onResp(resp);
            return true;
        }
    }
}
