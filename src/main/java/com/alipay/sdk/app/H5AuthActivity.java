/*
 * Loads the url from the launching Intent's extras in a WebView and routes every navigation
 * through H5WebViewClient. App-launch links are handed to an external client after a signing
 * check, sdklite quit links set p.a and close the activity, and other URLs load in place. Page
 * starts and finishes pair a loading dialog with a 30-second timeoutTask posted on a main-looper
 * Handler. Every way out goes through finish, which first notifies the thread waiting on
 * AuthTask.a_4; this includes the back button, the quit links and the early exits from onCreate.
 */
package com.alipay.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.Method;
import java.net.URLDecoder;

@SuppressLint("DefaultLocale")
public class H5AuthActivity extends Activity {

    private WebView webView;
    /**
     * Set by onReceivedError and never cleared in this class, so after any load error a back press
     * with history ends the flow with the NETWORK_ERROR result instead of going back.
     */
    private boolean loadFailed;
    /**
     * Bound to the main looper in onCreate, so timeoutTask runs on the UI thread; it must exist
     * before the first page starts loading.
     */
    private Handler handler;
    /**
     * Created lazily by showLoading and dropped by dismissLoading, so each page load gets a fresh
     * dialog.
     */
    com.alipay.sdk.widget.a loadingDialog;
    boolean ignoreSslError;

    final class H5WebViewClient extends WebViewClient {

        private H5WebViewClient() {}

        @Override
        public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
            loadFailed = true;
            super.onReceivedError(webview, errorCode, description, failingUrl);
        }

        @Override
        public final void onReceivedSslError(WebView webview, SslErrorHandler handler, SslError error) {
            com.alipay.sdk.app.statistic.a.a("net", "SSLAUTHError", "证书错误");
            if (ignoreSslError) {
                handler.proceed();
                ignoreSslError = false;
                return;
            }
            H5AuthActivity.this.runOnUiThread(new e(this, handler));
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webview, String targetUrl) {
            if (!TextUtils.isEmpty(targetUrl)) {
                if ((targetUrl.toLowerCase().startsWith("alipays://platformapi/startApp?".toLowerCase()))
						|| (targetUrl.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase()))) {
                    Intent intent = null;
                    // Failures from the signature lookup or from startActivity are swallowed;
                    // nothing is launched and the page stays where it is.
                    try {
                        // Only hand the link to the Alipay client when its signing digest matches the expected one
                        com.alipay.sdk.util.i.a _signature = com.alipay.sdk.util.i.a(H5AuthActivity.this, "com.eg.android.AlipayGphone");
                        if (_signature != null) {
                            String alipayDigest = com.alipay.sdk.util.i.a(_signature.a);
                            String local = "b6cbad6cbd5ed0d209afc69ad3b7a617efaae9b3c47eabe0be42d924936fa78c8001b1fd74b079e5ff9690061dacfa4768e981a526b9ca77156ca36251cf2f906d105481374998a7e6e6e18f75ca98b8ed2eaf86ff402c874cca0a263053f22237858206867d210020daa38c48b20cc9dfd82b44a51aeb5db459b22794e2d649";
                            if (alipayDigest != null && !TextUtils.equals(alipayDigest, local)) {
                                com.alipay.sdk.app.statistic.a.a("biz", "ClientSignError", alipayDigest);
                            } else {
            					if (targetUrl.startsWith("intent://platformapi/startapp")){
            						targetUrl = targetUrl.replaceFirst("intent://platformapi/startapp\\?", "alipays://platformapi/startApp?");
            					}
            					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                                H5AuthActivity.this.startActivity(intent);
                            }
                        }
                    } catch (Throwable e) {
                    }
                } else if ((TextUtils.equals(targetUrl, "sdklite://h5quit")) || (TextUtils.equals(targetUrl, "http://m.alipay.com/?action=h5quit"))) {
                    // Plain quit links set p.a to p.a(), and finish then notifies AuthTask.a_4.
                    p.a = p.a();
                    H5AuthActivity.this.finish();
                } else if (targetUrl.startsWith("sdklite://h5quit?result=")) {
                    try {
                        String result = targetUrl.substring(targetUrl.indexOf("sdklite://h5quit?result=") + 24);
                        String status = result.substring(result.lastIndexOf("&end_code=") + 10);
                        // Without &end_code=, lastIndexOf gives -1 and the substring starts at
                        // index 9 of the result; non-numeric or out-of-range text throws here and
                        // the catch sets p.a to p.b().
                        int no = Integer.parseInt(status);
                        if (no == q.SUCCEEDED.a()) {
                            // Only this branch keeps the payload: the whole URL is decoded first,
                            // then the text between the prefix and the last &end_code= is taken,
                            // so the example above yields "a=b".
                            String decoded = URLDecoder.decode(targetUrl);
                            String resultData = decoded.substring(decoded.indexOf("sdklite://h5quit?result=") + 24,
                                    decoded.lastIndexOf("&end_code="));
                            q r = q.a(no);
                            p.a = p.a(r.a(), r.b(), resultData);
                        } else {
                            // Any other status becomes q.FAILED with an empty payload.
                            q r = q.a(q.FAILED.a());
                            p.a = p.a(r.a(), r.b(), "");
                        }
                    } catch (Exception e) {
                        p.a = p.b();
                    }
                    // p.a is fully assigned on every path before h is queued on the UI thread.
                    Runnable waitRunnable = new h(this);
                    H5AuthActivity.this.runOnUiThread(waitRunnable);
                } else {
                    // Ordinary links load in this same WebView, so redirects stay inside the
                    // activity.
                    webview.loadUrl(targetUrl);
                }
            }
            return true;
        }

        @Override
        public final void onPageStarted(WebView webview, String s, Bitmap prefix) {
            // Each page start posts another timeoutTask 30000 ms out, and onPageFinished removes
            // every pending copy at once; a page that never finishes lets it run.
            showLoading();
            handler.postDelayed(timeoutTask, 30000L);
            super.onPageStarted(webview, s, prefix);
        }

        @Override
        public final void onPageFinished(WebView webview, String s) {
            dismissLoading();
            handler.removeCallbacks(timeoutTask);
        }
    }

    private Runnable timeoutTask = new d(this);

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = null;
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
                url = extras.getString("url");
            else {
                // Missing extras, or any exception while reading them, close the activity before
                // any view exists; finish still notifies AuthTask.a_4.
                finish();
                return;
            }
        } catch (Exception e) {
            finish();
            return;
        }
        // A url that i.b rejects also ends the activity early; onDestroy copes because webView is
        // still null.
        if (!com.alipay.sdk.util.i.b(url)) {
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        handler = new Handler(getMainLooper());
        LinearLayout frame = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        frame.setOrientation(LinearLayout.VERTICAL);
        setContentView(frame, params);
        webView = new WebView(getApplicationContext());
        // Weight 1 lets the WebView take all the height of the vertical frame.
        params.weight = 1;
        webView.setVisibility(View.VISIBLE);
        frame.addView(webView, params);
        WebSettings webSettings = webView.getSettings();
        // Keeps the system user agent and appends the text from i.c for the application context.
        webSettings.setUserAgentString(webSettings.getUserAgentString()
                + com.alipay.sdk.util.i.c(getApplicationContext()));
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font size by 8 over the WebView default.
        webSettings.setMinimumFontSize(webSettings.getMinimumFontSize() + 8);
        webSettings.setAllowFileAccess(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webView.setVerticalScrollbarOverlay(true);
        webView.setWebViewClient(new H5WebViewClient());
        webView.setDownloadListener(new b(this));
        webView.loadUrl(url);


        webView.setDownloadListener(new c(this));
        // setDomStorageEnabled is called by reflection on API 7 and later; any failure leaves DOM
        // storage at its default.
        if (Build.VERSION.SDK_INT >= 7) {
            try {
                Method localMethodDomStorage = webSettings.getClass().getMethod(
                        "setDomStorageEnabled", new Class[] { Boolean.TYPE });
                if (localMethodDomStorage != null) {
                    localMethodDomStorage.invoke(webView.getSettings(), new Object[] { Boolean.valueOf(true) });
                }
            } catch (Exception e) {
            }
        }

        // Drop the JavaScript bridges that older WebViews expose by default
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable e) {
            try {
                Method localMethodRemoveJS = webView.getClass().getMethod(
                        "removeJavascriptInterface");
                if (localMethodRemoveJS != null) {
                    localMethodRemoveJS.invoke(webView,
                            new Object[] { "searchBoxJavaBridge_" });
                    localMethodRemoveJS.invoke(webView,
                            new Object[] { "accessibility" });
                    localMethodRemoveJS.invoke(webView,
                            new Object[] { "accessibilityTraversal" });
                }
            } catch (Throwable ee) {
            }

        }
        // From API 19 on, cached content is used whenever present, even if expired, and the
        // network only when nothing is cached.
        if (Build.VERSION.SDK_INT >= 19) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    @Override
    public void onBackPressed() {
        // With history, a failed load ends the flow with q.NETWORK_ERROR's values; otherwise back
        // just moves back a page. Without history, back counts as a plain quit with p.a().
        if (webView.canGoBack()) {
            if (loadFailed) {
                q r = q.a(q.NETWORK_ERROR.a());
                p.a = p.a(r.a(), r.b(), "");
                finish();
            } else {
                webView.goBack();
            }
        } else {
            p.a = p.a();
            finish();
        }
    }

    @Override
    public void finish() {
        // Notifying before super.finish makes every exit path wake the thread waiting on
        // AuthTask.a_4.
        notifyAuthTask();
        super.finish();
    }

    private static void notifyAuthTask() {
        // notify needs the monitor held, hence the synchronized block; it wakes at most one
        // waiting thread, and any exception is ignored.
        synchronized (AuthTask.a_4) {
            try {
                AuthTask.a_4.notify();
            } catch (Exception e) { }
        }
    }

    private void showLoading() {
        // If showing the dialog throws, the reference is dropped so the next page start builds a
        // new one.
        if (loadingDialog == null) {
            loadingDialog = new com.alipay.sdk.widget.a(this, "正在加载");
        }
        try {
            loadingDialog.a();
        } catch (Exception e) {
            loadingDialog = null;
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.b();
        }
        loadingDialog = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy failures are ignored, and the reference is cleared afterwards so later calls see
        // null.
        if (webView != null) {
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable localThrowable) {
            }
            webView = null;
            webView = null;
        }
    }

}
