/*
 * Wraps the WeChat SDK for login and payment, using app credentials read once from the app config.
 * createAuthWXAPI or createPayWXAPI must run before any method that touches api, which is null
 * until then. For login, sendAuthReq sends a request tagged with a fresh random state, and the
 * caller stores the returned code with setWXCode. getUserWXInfo then trades that code for a token
 * and a profile, posting a result or failure message to the given Handler. sendPayReq registers
 * the app and forwards payment fields from the model.
 */
package com.lorsato.w.wx;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorsato.w.Config;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.LoginWeChatUserInfoModel;
import com.lorsato.w.model.ProductWXPayReqModel;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.SecureUtil;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class WeChat {
    private IWXAPI api;

    /**
     * These stay empty strings when the config has no WeChat entry.
     */
    private String wxAppID = "";
    private String wxAppSecret = "";
    private String wxCode;
    private String wxState;
    private Context context;

    public WeChat(Context _context) {
        context = _context;

        Config.ThirdApp weChatApp = LorsatoApp.getInstance().getConfig().getWeChat();
        if (weChatApp != null) {
            wxAppID = weChatApp.getAppID();
            wxAppSecret = weChatApp.getAppSecret();
        }
    }

    public IWXAPI getAPI() {
        return api;
    }

    public String getReqState(){
        return wxState;
    }

    //save or store wxcode
    public void setWXCode(String _wxCode){
        wxCode = _wxCode;
    }

    //get the wxcode
    public String getWXCode(){
        return wxCode;
    }

    public String getWXAppID(){
        return wxAppID;
    }
    public String getWXAppSecret(){
        return wxAppSecret;
    }

    public void createAuthWXAPI() {
        // Differs from createPayWXAPI only in passing true as the SDK's signature-check flag; each
        // call replaces the previous api instance.
        api = WXAPIFactory.createWXAPI(context, wxAppID, true);
    }

    public void createPayWXAPI() {
        api = WXAPIFactory.createWXAPI(context, wxAppID);
    }

    //register app to wxchat
    public void registerApp() {
        // 将该app注册到微信
        api.registerApp(wxAppID);
    }

    //auth reques send
    public void sendAuthReq() {
        // A new random state per request overwrites the old one, so getReqState only matches the
        // latest request.
        wxState = SecureUtil.getRandomString(12);

        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_message,snsapi_userinfo,snsapi_friend,snsapi_contact";
        req.state = wxState;
        api.sendReq(req);
    }

    //pay request send
    public void sendPayReq(ProductWXPayReqModel productWXPayReqModel) {
        // Registers on every pay call, so no separate registerApp call is needed, but api must
        // already have been created.
        registerApp();
        PayReq req = genPayReq(productWXPayReqModel);
        api.sendReq(req);
    }

    //generate the pay request
    private PayReq genPayReq(ProductWXPayReqModel productWXPayReqModel) {
        PayReq req = new PayReq();
        req.appId = productWXPayReqModel.getAppId();
        req.partnerId = productWXPayReqModel.getPartnerId();
        req.prepayId = productWXPayReqModel.getPrepayId();
        // packageValue is a fixed literal; every other field is copied unchanged from the model.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = productWXPayReqModel.getNoncestr();
        req.timeStamp = productWXPayReqModel.getTimestamp();
        req.sign = productWXPayReqModel.getSign();
        return req;
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * 拿上面的code获取access_token
     */
    public void getUserWXInfo(final Handler _handler) {

        // 请求code返回之后，需要拿code到http://api.weixin.qq.com/sns/oauth2/access_token获取access_token
        AsyncHttpClient mHttpClient = new AsyncHttpClient();
        // The call is asynchronous and returns at once; wxCode must already be set through
        // setWXCode, and the Handler receives the outcome later.
        RequestParams mParams = new RequestParams();
        mParams.put("appid", wxAppID);// 公众号唯一标识
        mParams.put("secret", wxAppSecret);// 公众号的appsecret
        mParams.put("code", wxCode);// 上一步返回的code
        mParams.put("grant_type", "authorization_code");// 授权类型，此处只能填authorization_code
        mHttpClient.get("https://api.weixin.qq.com/sns/oauth2/access_token", mParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int _mStatusCode, Header[] _mHeaders, byte[] _mResponseBody) {
                // A success callback with a status other than 200 posts nothing, so the Handler
                // then gets neither a result nor a failure message.
                if (_mStatusCode == HttpStatus.SC_OK) {
                    try {
                        JSONObject mJsonObject = new JSONObject(new String(_mResponseBody, "UTF-8"));
                        // getString throws on a reply without openid or access_token, and the
                        // catch below turns that into the failure message.
                        String openid = mJsonObject.getString("openid");//获取用户唯一标识
                        String access_token = mJsonObject.getString("access_token");//获取access_token
                        // Chains the second request; the Handler's result comes from that call,
                        // not from this one.
                        getUserInfo_UnionID(openid, access_token, _handler);

                    } catch (Exception e) {
                        _handler.sendEmptyMessage(CommonGlobal.MSG_TYPE_LOAD_WX_USER_INFO_FAILED);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int _mStatusCode, Header[] _mHeaders, byte[] _mResponseBody, Throwable _mThrowable) {
                _handler.sendEmptyMessage(CommonGlobal.MSG_TYPE_LOAD_WX_USER_INFO_FAILED);
            }
        });
    }

    /**
     * 获取UNIONID
     */
    private void getUserInfo_UnionID(String _pOpenid, String _pAccess_token, final Handler _handler) {
        //获取unionid
        AsyncHttpClient mHttpClient = new AsyncHttpClient();
        RequestParams mParams = new RequestParams();
        mParams.put("access_token", _pAccess_token);
        mParams.put("openid", _pOpenid);
        mHttpClient.get("https://api.weixin.qq.com/sns/userinfo", mParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int _mStatusCode, Header[] _mHeaders, byte[] _mResponseBody) {
                if (_mStatusCode == HttpStatus.SC_OK) {
                    try {
                        LoginWeChatUserInfoModel mWeChatUserInfoModel = new LoginWeChatUserInfoModel();
                        JSONObject mJsonObject = new JSONObject(new String(_mResponseBody, "UTF-8"));
                        int wxSex = mJsonObject.getInt("sex");
                        // Any value other than SEX_FEMALE, including unknown ones, is stored as
                        // SEX_MALE, so the model only ever holds those two values.
                        wxSex = (wxSex == CommonGlobal.SEX_FEMALE) ? wxSex : CommonGlobal.SEX_MALE;

                        mWeChatUserInfoModel.setSex(wxSex);
                        mWeChatUserInfoModel.setNickName(mJsonObject.getString("nickname"));
                        mWeChatUserInfoModel.setUnionid(mJsonObject.getString("unionid"));
                        // Every field here is required: one missing field throws, and the whole
                        // result becomes a failure message. A non-string value such as an array is
                        // stored as its JSON text.
                        mWeChatUserInfoModel.setPrivilege(mJsonObject.getString("privilege"));
                        mWeChatUserInfoModel.setOpenId(mJsonObject.getString("openid"));
                        mWeChatUserInfoModel.setProvince(mJsonObject.getString("province"));
                        mWeChatUserInfoModel.setLanguage(mJsonObject.getString("language"));
                        mWeChatUserInfoModel.setHeadimgurl(mJsonObject.getString("headimgurl"));
                        mWeChatUserInfoModel.setCountry(mJsonObject.getString("country"));
                        mWeChatUserInfoModel.setCity(mJsonObject.getString("city"));
                        // The model travels in obj under MSG_TYPE_WX_USER_INFO, so the Handler
                        // must cast obj back to LoginWeChatUserInfoModel.
                        Message msg = Message.obtain();
                        msg.what = CommonGlobal.MSG_TYPE_WX_USER_INFO;
                        msg.obj = mWeChatUserInfoModel;
                        _handler.sendMessage(msg);
                    } catch (Exception e) {
                        _handler.sendEmptyMessage(CommonGlobal.MSG_TYPE_LOAD_WX_USER_INFO_FAILED);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int _mStatusCode, Header[] _mHeaders, byte[] _mResponseBody, Throwable _mThrowable) {
                // Only this second request shows a network-error toast; a failure of the token
                // request posts the failure message alone.
                MyToastUtil.showToast(context, R.string.net_error, Toast.LENGTH_SHORT);
                _handler.sendEmptyMessage(CommonGlobal.MSG_TYPE_LOAD_WX_USER_INFO_FAILED);
            }
        });
    }
}
