/*
 * Loads a payment page in a WebView and reports the outcome back to the caller. getData builds the
 * page URL from the configured server URL and the "pay_key" extra, and refresh loads it while the
 * progress bar tracks loading. The page reports back by calling payResult through the JavaScript
 * bridge. Result "1" returns RESULT_OK and closes, "2" shows a toast chosen by the error code, and
 * anything else shows a generic error. The back key first steps back through the WebView history
 * before leaving the screen.
 */
package com.lorsato.w.activity.product;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 */
public class ProductPayActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackView;                //返回
    private ImageView mRefreshView;                 //刷新
    private WebView mPayWebView;                    //支付页
    private ProgressBar mProgressBar;               //加载进度条
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_pay_activity);

        initView();
        initWebView();
        setListener();
        getData();
    }

    /**
     * 初始化WebView
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        // JavaScript must be enabled for the page to call the bridge registered at the end of this
        // method.
        mPayWebView.getSettings().setJavaScriptEnabled(true);
        mPayWebView.getSettings().setSupportZoom(true);
        mPayWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mPayWebView.requestFocus();


        mPayWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // The WebChromeClient reports progress from 0 to 100, which drives the bar
                // directly; refresh resets it to 0 before each load.
                mProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        mPayWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return super.shouldOverrideUrlLoading(view, url);
            }

            public void onPageFinished(WebView view, String url) {
                // The refresh icon appears again when a page finishes; onClick hides it while a
                // reload is running.
                mRefreshView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });

        //注入js的回调方法
        mPayWebView.addJavascriptInterface(this, "Lorsato");
    }


    /**
     * Called from page JavaScript with a JSON string holding resultCode and errorCode. Both fields
     * are read with toString, so the JSON number 1 and the string "1" compare the same. A missing
     * field or malformed JSON throws JSONException, which is only printed, so the user sees
     * nothing.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void payResult(String jsonResult) {
        JSONObject obj;
        try {
            obj = new JSONObject(jsonResult);
            final String result = obj.get("resultCode").toString();
            final String errorCode = obj.get("errorCode").toString();

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if ("1".equals(result)) {

                        // The incoming intent is returned as the result data along with RESULT_OK.
                        setResult(RESULT_OK,getIntent());
                        onBackPressed();

                    } else if ("2".equals(result)) {
                        //10006:账号为空 ;50009:金额不足 ;10042:卡号错误;10008:手机号错误 ;10059:身份证错误;10038:支付超时  ;50001:验证码错误
                        if("10006".equals(errorCode)){
                            Toast.makeText(ProductPayActivity.this, getString(R.string.deal_pay_faile_account_null), Toast.LENGTH_LONG).show();
                        }else if("50009".equals(errorCode)){
                            Toast.makeText(ProductPayActivity.this, getString(R.string.deal_pay_faile_sum_insufficient), Toast.LENGTH_LONG).show();
                        }else if("10042".equals(errorCode)){
                            Toast.makeText(ProductPayActivity.this, getString(R.string.deal_pay_faile_card_number_error), Toast.LENGTH_LONG).show();
                        }else if("10008".equals(errorCode)){
                            Toast.makeText(ProductPayActivity.this, getString(R.string.deal_pay_faile_pay_contact_way_error), Toast.LENGTH_LONG).show();
                        }else if("10059".equals(errorCode)){
                            Toast.makeText(ProductPayActivity.this, getString(R.string.deal_pay_faile_id_number_error), Toast.LENGTH_LONG).show();
                        }else if("10038".equals(errorCode)){
                            Toast.makeText(ProductPayActivity.this, getString(R.string.deal_pay_faile_pay_time_out), Toast.LENGTH_LONG).show();
                        }else if("50001".equals(errorCode)){
                            Toast.makeText(ProductPayActivity.this, getString(R.string.deal_pay_faile_verify_code_error), Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(ProductPayActivity.this, getString(R.string.deal_pay_faile_other), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ProductPayActivity.this, getString(R.string.deal_pay_error), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getData() {
        String key = getIntent().getStringExtra("pay_key");

        url = LorsatoApp.getInstance(this).getConfig().serverUrl + "pay/pay.jsp?key=" + key;

        // the pay key is not written to the log
        Log.i("ProudctPay", "pay url=" + LorsatoApp.getInstance(this).getConfig().serverUrl + "pay/pay.jsp");
        // The URL is kept in a field so the refresh icon reloads the same page.
        refresh();
    }

    private void refresh() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
        mPayWebView.loadUrl(url);
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mRefreshView.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mRefreshView = (ImageView) findViewById(R.id.iv_refresh);
        mPayWebView = (WebView) findViewById(R.id.wv_pay);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_web_progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_refresh:
                // The icon stays hidden until onPageFinished shows it again.
                mRefreshView.setVisibility(View.GONE);
                refresh();
                break;
            default:
                break;
        }
    }

    //触发用户操作WebView可以跳回上一页
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks back through the page history first; only when there is none does
        // default handling run, which reaches onBackPressed and finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mPayWebView.canGoBack()) {
            mPayWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Leaving any way other than through result "1" sets no result here, so the caller
        // receives the default RESULT_CANCELED.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

}
