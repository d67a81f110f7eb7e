// Stand-in for the Weibo SDK's WeiboShareSDK: its IWeiboShareAPI answers every share as a user who cancels.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    private static int answerErrCode = 1;

    public static IWeiboShareAPI createWeiboAPI(Context _context, String _appKey, boolean _isDownloadWeibo) {
        return new LocalWeiboShareAPI();
    }

    /**
     * For tests only: the errCode the next share answers carry (0 done, 1 cancelled, 2 failed).
     */
    public static void setTestAnswer(int _errCode) {
        answerErrCode = _errCode;
    }

    /**
     * As Weibo does, the answer comes back as a new intent to the sharing screen, whose
     * handleWeiboResponse hands it to the IWeiboHandler.Response.
     */
    private static class LocalWeiboShareAPI implements IWeiboShareAPI {
        private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            // Always true here; the real API checks for the Weibo client.
            return true;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return true;
        }

        @Override
        public boolean sendRequest(Activity _activity, SendMultiMessageToWeiboRequest _request) {
            // Where the real call opens the Weibo client, this relaunches the calling screen.
            Intent intent = new Intent(_activity, _activity.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(EXTRA_ERR_CODE, answerErrCode);
            _activity.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent _intent, IWeiboHandler.Response _response) {
            if (_intent == null || !_intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = _intent.getIntExtra(EXTRA_ERR_CODE, 1);
            response.errMsg = response.errCode == 2 ? "no Weibo service" : null;
            _response.onResponse(response);
            return true;
        }
    }
}
