/*
 * Hosts a web page opened from an intent extra or a deep link, with a title bar, load progress,
 * history back, reload, open-in-browser and a share menu. onCreate registers a receiver for post
 * results, resolves browerUrl, binds views and listeners, and then configures and loads the
 * WebView, so the URL must be resolved before initWebView runs. browerUrl is shared state: each
 * handled navigation overwrites it, and the share menu and the external-browser action read it. A
 * download runs on two threads that share fileName, loadedSize and totalSize, and a Handler turns
 * their progress into notification and toast updates. The LorsaTo JavaScript bridge is attached
 * only while the loaded URL starts with the app's server address.
 */
package com.lorsato.w.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.chat.ChatSelectGroupShareActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.PostContentModel;
import com.lorsato.w.model.ShareModel;
import com.lorsato.w.post.C2SPostContent;
import com.lorsato.w.utils.ByteArrayUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有网页分享功能的主页面
 */
public class LorsatoWebViewActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout mWebLayout;
	/**
	 * Non-null only between onShowCustomView and onHideCustomView; while it is set, mVideoLayout
	 * shows it, mWebLayout is hidden, and customViewCallback holds the callback that must be
	 * released when it is hidden.
	 */
	private View mCustomView;
	private FrameLayout mVideoLayout;
	private ImageView mCloseView, mShareView;
	private TextView mTitleView;
	private ProgressBar mProgressBar;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private WebView mWebView;
	/**
	 * Starts as the URL from getUrlFromIntent and is overwritten on every http, https or www
	 * navigation, so sharing and the system browser always use the latest handled page.
	 */
	private String browerUrl;
	private LinearLayout mSystemBrowerLayout;
	private LinearLayout mBackLayout,mRefreshLayout;
	/**
	 * Built once in initView and reused for every menu tap.
	 */
	private MenuPopup mMuenPopup;
	/**
	 * Created on first use by showProgressDialog and dismissed by the receiver when a post result
	 * broadcast arrives.
	 */
	private ProgressSpinnerDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorsato_webview_actitity);
		// Registered first and unregistered in onDestroy, so post results can be received for the
		// whole life of the page.
		addReceiver();
		getUrlFromIntent();	//通过意图，获取需要网页打开的路径
		// initView must run before setListener and initWebView, because both use the view fields
		// it fills.
		initView();
		setListener();
		initWebView();//初始化webview
	}
	
	@SuppressLint({ "InflateParams", "SetJavaScriptEnabled" })
	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		String userAgent = webSettings.getUserAgentString();
		// Appends a marker to the default agent, so a string such as "Mozilla/5.0 ..." becomes
		// "Mozilla/5.0 ... LorsaTo".
		webSettings.setUserAgentString(userAgent + " LorsaTo");
		// 隐藏webview缩放按钮
		webSettings.setBuiltInZoomControls(false);
		// 使用webview推荐的窗口
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 扩大比例缩放
		webSettings.setUseWideViewPort(true);
		// Together with the wide viewport, this lays the page out at its own viewport width and
		// zooms out to fit the screen.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
			};

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.indexOf("http") == 0 || url.indexOf("https") == 0
						|| url.indexOf("www") == 0) {
					browerUrl = url;
					if (isOwnPage(url)) {
						view.addJavascriptInterface(LorsatoWebViewActivity.this, "LorsaTo");
					} else {
						// 离开本应用的页面后，外部页面不再能调用LorsaTo接口
						view.removeJavascriptInterface("LorsaTo");
					}
					view.loadUrl(url);
				}
				return false;
			};
		});
		mWebView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(final String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				fileName = url.substring(url.lastIndexOf("/") + 1);
				new CommonDialog(LorsatoWebViewActivity.this)
						.setMessage(
								String.format(
										getString(R.string.download_file_info),
										fileName))
						.setPositiveButton(getString(R.string.confirm),
								new CommonDialog.OnClickCallback() {
									@Override
									public void onClick() {
										// Confirming starts the download and stops the page load
										// that triggered it.
										downLoadFile(url);
										mWebView.stopLoading();
									}
								})
						.setNegativeButton(getString(R.string.cancel), null)
						.show();
			};
		});
		MyWebChromeClient webChromeClient = new MyWebChromeClient();
		mWebView.setWebChromeClient(webChromeClient);
		// Loads the URL that getUrlFromIntent resolved from the extra or the deep link.
		mWebView.loadUrl(browerUrl);
		// 只有本应用服务器的页面（配置的server）能调用LorsaTo接口，聊天、微线中的外部链接不能
		if (isOwnPage(browerUrl)) {
			mWebView.addJavascriptInterface(this, "LorsaTo");
		}
	}

	/** 是否本应用服务器(config中的server)的页面 */
	private boolean isOwnPage(String url) {
		return url != null && url.startsWith(LorsatoApp.getServerHttpUrl());
	}
	
	/**
	 * Shows fullscreen video in mVideoLayout and keeps the progress bar and title in step with the
	 * page.
	 */
	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			// 如果一个视图已经存在，那么立刻终止
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setFullScreen(true);
			mWebLayout.setVisibility(View.GONE);
			// Orientation and fullscreen are set before this check, so a second request still
			// leaves the page hidden in landscape; the new view is released at once and the first
			// view stays.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
			} else {
				mVideoLayout.addView(view);
				mCustomView = view;
				customViewCallback = callback;
				mVideoLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onHideCustomView() {
			// A hide request with no view shown does nothing. Otherwise it restores portrait, the
			// window flags and the page layout, and then releases the stored callback.
			if (mCustomView != null) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setFullScreen(false);
				mVideoLayout.setVisibility(View.GONE);
				mVideoLayout.removeView(mCustomView);
				mCustomView = null;
				customViewCallback.onCustomViewHidden();
				mWebLayout.setVisibility(View.VISIBLE);
			}
		}
		

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mProgressBar.setProgress(newProgress);
			// The bar is hidden only at 100, and any lower value shows it again; onPageFinished
			// also hides it.
			if (newProgress == 100) {
				mProgressBar.setVisibility(View.GONE);
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The toolbar title follows the document title.
			mTitleView.setText(title);
		}
	}
	/*** 底部下载逻辑开始**.**下载文件*/
	private NotificationManager manager;
	/**
	 * Both notification fields are recreated by each downLoadFile call and used by the handler;
	 * all downloads share notification id 0.
	 */
	private Notification notif;
	public static final int DOWN_ERROR = 1;
	public static final int NOFITICATION_PROGRESS = 2;
	public static final int DOWNLOAD_COMPLETE = 3;
	private String fileName;
	/**
	 * The download thread writes these and the progress thread and handler read them. totalSize
	 * holds the Content-Length, which is -1 when the server sends none, until the download ends
	 * and it is set to loadedSize.
	 */
	private long loadedSize, totalSize;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// Removes the progress notification before the success toast. The toasts use
				// LorsatoApp.currentActivity, so they show on whichever screen is in front.
				manager.cancel(0);
				Toast.makeText(LorsatoApp.currentActivity,
						String.format(getString(R.string.download_file_success), fileName),
						Toast.LENGTH_LONG).show();
				break;
			case NOFITICATION_PROGRESS:
				// Skips the update while the size is unknown (-1) or nothing has been read, which
				// also keeps the divisions below away from zero.
				if (loadedSize > 0 && totalSize > 0) {
					// 更改notification的样式，显示进度
					RemoteViews contentView = new RemoteViews(LorsatoApp
							.getInstance().getApplicationContext()
							.getPackageName(), R.layout.notification);
					String fileNameShort = fileName;
					// Names longer than five characters are cut, for example "report.pdf" becomes
					// "repor...".
					if (fileName.length() > 5) {
						fileNameShort = fileName.substring(0, 5) + "...";
					}
					contentView.setTextViewText(
							R.id.tv_title,
							String.format(getString(R.string.downloading_file),
									fileNameShort
											+ ByteArrayUtil
													.byteConversionGBMBKB(totalSize)));
					contentView.setTextViewText(
							R.id.tv_progress,
							loadedSize * 100 / totalSize
									+ "%");
					contentView.setImageViewResource(R.id.content_view_image,
							R.drawable.app_icon);
					contentView.setProgressBar(R.id.pb_progress, 100,
							(int) (loadedSize * 100 / totalSize), false);
					notif.contentView = contentView;// 将自定义的View传进来
					// Reusing id 0 updates the same notification in place instead of stacking new
					// ones.
					manager.notify(0, notif);// 把当前的notification给notify出来
				}
				break;
			case DOWN_ERROR:
				Toast.makeText(LorsatoApp.currentActivity,
						String.format(getString(R.string.download_file_failed), fileName),
						Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	/**下载文件开始*/
	public void downLoadFile(final String downloadUrl) {
		manager = (NotificationManager) LorsatoApp.getInstance()
				.getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notif = new Notification();
		notif.icon = R.drawable.app_icon;
		// Polls progress until the download finishes. The download thread starts it only after
		// totalSize is set from the response.
		final Thread progessThread = new Thread() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				try {
					// 服务器没给长度(totalSize为-1)时，等下载线程读完后把totalSize设为已读大小
					while (loadedSize < totalSize || totalSize < 0) {
						if (!handler.hasMessages(NOFITICATION_PROGRESS))
							handler.sendEmptyMessage(NOFITICATION_PROGRESS);
						// The hasMessages check keeps at most one progress update queued, roughly
						// one every 100 ms.
						sleep(100);
					}
					// Posts a final update so the notification reaches the end value before it is
					// cancelled.
					if (!handler.hasMessages(NOFITICATION_PROGRESS))
						handler.sendEmptyMessage(NOFITICATION_PROGRESS);
					sleep(100);
					// Completion is posted only if that final update has already been handled; if
					// it is still queued after the 100 ms wait, no completion message is sent.
					if (!handler.hasMessages(NOFITICATION_PROGRESS))
						handler.sendEmptyMessage(DOWNLOAD_COMPLETE);
				} catch (Exception e) {
					// An interrupt from the error path wakes sleep with an exception and ends the
					// loop here.
					e.printStackTrace();
				}

			}
		};

		// 检查sdcard是否已经挂载
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The target is the root of external storage plus fileName; if that file already
			// exists, nothing is downloaded.
			final File file = new File(Environment.getExternalStorageDirectory(),
					fileName);
			if (file.exists()) {
				Toast.makeText(this,
						String.format(getString(R.string.file_exist), fileName),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this,
						String.format(getString(R.string.download_file_start), fileName),
						Toast.LENGTH_SHORT).show();
				new Thread() {
					public void run() {
						try {
							URL url = new URL(downloadUrl);
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();// 得到connection对象
							// Connect timeout 5000 ms; read timeout 60 * 10000 = 600000 ms, that
							// is ten minutes.
							conn.setConnectTimeout(5000);// 设置连接超时
							conn.setReadTimeout(60 * 10000);// 设置读取超时

							// getContentLength returns -1 when the length is unknown. This is set
							// before the progress thread starts, so its loop sees the real value.
							totalSize = conn.getContentLength();
							progessThread.start();
							InputStream is = conn.getInputStream();// 得到流
							FileOutputStream fos = new FileOutputStream(file);// 指定这个文件是输出到file这个文件，并把file指定到这个路径下
							BufferedInputStream bis = new BufferedInputStream(is);// 输出到file这个文件
							byte[] buffer = new byte[1024];
							int len;
							// Counted up as each chunk is written, so the progress thread can
							// compare it with totalSize.
							loadedSize = 0;

							// 读取下载文件写入FileOutStream中,边读边写
							while ((len = bis.read(buffer)) != -1) {
								fos.write(buffer, 0, len);// 边写边读
								loadedSize += len;
							}
							fos.close();// 关流
							bis.close();
							is.close();
							// Making the totals equal ends the progress loop, including when the
							// length was unknown or fewer bytes arrived than announced.
							totalSize = loadedSize;
						} catch (Exception e) {
							// Any failure deletes the partial file, removes the notification,
							// posts the error toast and interrupts the progress thread.
							if (file != null) {
								file.delete();
							}
							manager.cancel(0);
							handler.sendEmptyMessage(DOWN_ERROR);
							e.printStackTrace();
							progessThread.interrupt();
						}
					}
				}.start();
			}
		} else {
			Toast.makeText(this, getString(R.string.sdcard_not_exists), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onPause() {
		mWebView.reload();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// The back key closes the page rather than stepping back through WebView history; history
		// back is the ll_historyback button.
		goBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			goBack();
			break;
		case R.id.iv_menu:
			showClassifyPopup();
			break;
		case R.id.ll_historyback:
			// Does nothing when there is no history.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		case R.id.ll_reload:
			mWebView.reload();
			break;
		case R.id.ll_openindefaultbrowser:
			callingSysBrower();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Drop-down under the menu icon that shares the current page to a friend chat or as a post.
	 */
	class MenuPopup extends PopupWindow implements View.OnClickListener {

		@SuppressLint("InflateParams")
		public MenuPopup() {
			View view = LayoutInflater.from(LorsatoWebViewActivity.this).inflate(
					R.layout.web_view_menu, null);
			view.setBackgroundResource(R.drawable.deal_pre_menu_bg);
			LinearLayout friend = (LinearLayout) view.findViewById(R.id.ll_share2webuy_friend);
			LinearLayout post = (LinearLayout) view.findViewById(R.id.ll_share2webuy_post);
			friend.setOnClickListener(this);
			post.setOnClickListener(this);
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setContentView(view);
			// A non-null background, together with outside touch and focus, lets a tap outside the
			// popup or the back key close it.
			setBackgroundDrawable(new ColorDrawable());
			setOutsideTouchable(true);
			setFocusable(true);
		}

		@Override
		public void onClick(View v) {
			dismissClasifyPopup();
			// Shares the latest handled URL, not necessarily the first one opened.
			String msg = browerUrl;
			switch (v.getId()) {
			case R.id.ll_share2webuy_friend:
				share2LorsatoFriend(msg);
				break;
			case R.id.ll_share2webuy_post:
				share2LorsatoPost(msg);
				break;
			default:
				break;
			}
		}
	}
	
	/** 显示下拉框 */
	private void showClassifyPopup() {
		// Null only before initView has run.
		if (mMuenPopup != null) {
			mMuenPopup.showAsDropDown(mShareView, 0, 0);
		}
	}

	/** 隐藏下拉框 */
	public void dismissClasifyPopup() {
		// Relies on initView having created the popup.
		if (mMuenPopup.isShowing()) {
			mMuenPopup.dismiss();
		}
	}

	/**获取intent中穿过来的url*/
	private void getUrlFromIntent() {
		// The "url" extra takes priority; the deep link is read only when it is empty.
		browerUrl = getIntent().getStringExtra("url");
		//深度链接传过来的数据
		if(Validator.isEmpty(browerUrl))
		{
			Uri uri = getIntent().getData();
			if(uri != null)
			{
				//检查scheme
				Uri relationuri = Uri.parse("com.lorsato.w://message_private_url");
				// The prefix is 35 characters, so the offset is 35 + 3 + 3 = 41, and everything
				// after the first 41 characters of the link becomes the page URL.
				int urlStart = "com.lorsato.w://message_private_url".length()+"uid".length()+3;
				// Only the scheme is compared, not the host, and the link must be longer than 41
				// characters or it is ignored.
				if(relationuri.getScheme().equals(uri.getScheme()) && uri.toString().length() > urlStart){
					browerUrl = uri.toString().substring(urlStart);
				}
			}
		}
		if (browerUrl != null && browerUrl.indexOf("http://") != 0
				&& browerUrl.indexOf("https://") != 0) {
			browerUrl = "http://" + browerUrl;
		}
	}

	/**发微友*/
	public void share2LorsatoFriend(String msg) {
		// Wraps the URL as a share of type "url", with the remaining fields left at zero or null.
		ShareModel shareModel = new ShareModel("url", 0,
				msg, null, null, 0, 0, 0);
		Intent intent = new Intent(LorsatoWebViewActivity.this,
				ChatSelectGroupShareActivity.class);
		// Opens the chat picker in share mode with the model attached.
		intent.putExtra("mode", "mode_for_share");
		intent.putExtra("share_model", shareModel);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**分享想微线*/
	public void share2LorsatoPost(final String msg) {
		final CommonDialog postDialog = new CommonDialog(LorsatoWebViewActivity.this);
		postDialog.setMessage(msg);
		postDialog.setEditable(true);
		postDialog.setHint(getString(R.string.say_something));
        postDialog.setPositiveButton(getString(R.string.product_share),
                new CommonDialog.OnClickCallback() {
                    @Override
                    public void onClick() {
                        // The spinner shown here stays up until the receiver gets the success or
                        // failure broadcast for the post.
                        if(DeviceUtil.isNetConnected(LorsatoWebViewActivity.this)){
                            showProgressDialog();
                            ArrayList<C2SPostContent> postData = new ArrayList<C2SPostContent>();
                            PostContentModel contentModel = new PostContentModel();
                            contentModel.setContentId(0);
                            contentModel.setType(PostGlobal.POST_CONTENT_TYPE_TEXT);
                            contentModel.setContent(postDialog.getContent().trim() + "\n" + msg);
                            postData.add(contentModel.getPostContent());
                            // The result comes back asynchronously through the broadcasts handled
                            // by receiver.
                            LorsatoApp.getInstance().getRoot().getC2SCtrl().addPost(0, postData, 0);
                        }else{
                            Toast.makeText(LorsatoWebViewActivity.this, getString(R.string.net_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
		postDialog.setNegativeButton(getString(R.string.cancel), null);
		postDialog.show();
	}
	
	/** 初始化view并查找 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void initView() {
		// 找到头部上的view
		mCloseView = (ImageView) findViewById(R.id.iv_back);
		mShareView = (ImageView) findViewById(R.id.iv_menu);
		mWebLayout = (LinearLayout) findViewById(R.id.ll_web_layout);
		mVideoLayout = (FrameLayout) findViewById(R.id.fl_video_layout);
		mBackLayout = (LinearLayout) findViewById(R.id.ll_historyback);
		mRefreshLayout = (LinearLayout) findViewById(R.id.ll_reload);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_web_progress);
		// The popup is built here so showClassifyPopup and dismissClasifyPopup can use it.
		mMuenPopup = new MenuPopup();
		mWebView = (WebView) findViewById(R.id.webView);
		mSystemBrowerLayout = (LinearLayout) findViewById(R.id.ll_openindefaultbrowser);
	}

	/** 给view设置监听,只设置监听，不做其他操作 */
	@Override
	protected void setListener() {
		// All five buttons route to onClick, which tells them apart by view id.
		mCloseView.setOnClickListener(this);
		mShareView.setOnClickListener(this);
		mBackLayout.setOnClickListener(this);
		mRefreshLayout.setOnClickListener(this);
		mSystemBrowerLayout.setOnClickListener(this);
	}
	
	/** 调用系统浏览器 */
	private void callingSysBrower() {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Opens the latest handled URL; failures such as having no app that can view it end in
			// the error toast.
			Uri content_url = Uri.parse(browerUrl);
			intent.setData(content_url);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "打开系统浏览器失败", Toast.LENGTH_LONG).show();
		}
	}
	
	private void goBack() {
		finish();
		// The slide-right animation mirrors the slide-left used when opening the share screen.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/** 显示进度条对话框 */
	private void showProgressDialog() {
		// Created once and reused for later shares.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(
					LorsatoWebViewActivity.this, getString(R.string.share_going));
		}
		mProgressDialog.show(true);
	}

	/** 进度条结束 */
	private void stopProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	/** 添加Reciver */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com_lorsato_activity_post_PostPreviewActivity_add_post_successed");
		filter.addAction("com_lorsato_activity_post_PostPreviewActivity_add_post_failed");
		// From API 33 the receiver is registered as not exported; on older versions a permission
		// limits who can send to it instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	/** reciver */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The spinner is dismissed for either action before the matching toast is shown.
			stopProgressDialog();
			if (action.equals("com_lorsato_activity_post_PostPreviewActivity_add_post_successed")) {
				MyToastUtil.showToast(LorsatoWebViewActivity.this, R.string.share_success, Toast.LENGTH_SHORT);
			} else if (action.equals("com_lorsato_activity_post_PostPreviewActivity_add_post_failed")) {
				MyToastUtil.showToast(LorsatoWebViewActivity.this, R.string.share_failed, Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// The WebView is destroyed after the receiver is removed and before the activity finishes
		// tearing down.
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 设置全屏与半屏
	public void setFullScreen(boolean bFullScreen) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (bFullScreen) {
			// Entering fullscreen sets FLAG_FULLSCREEN through the window attributes and adds
			// FLAG_LAYOUT_NO_LIMITS; the else branch clears both.
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(lp);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	/**获取当前用户信息*/
	@JavascriptInterface
    public String getClientInfo()
    {
        // Reads the signed-in account id from the app root object.
        long accountId = LorsatoApp.getInstance(this).getRoot().getMe().accountId;
        
        JSONObject obj = null;
        String rt = null;
        try {
            obj = new JSONObject();
			obj.put("accountId", accountId);
			// Produces, for example, {"accountId":12345}. If building the JSON fails, the method
			// returns null. Pages can call this method only while the LorsaTo bridge is attached.
			rt = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return rt;
    }
	
}
