/*
 * Checks a remote XML manifest for a newer app version, decides whether to prompt the user, and
 * then downloads the APK and starts the system installer. downloadUpdateFile starts a worker
 * thread that fetches and parses the manifest into remoteUpdateInfo, records the server-to-local
 * clock offset, and then calls the caller's handler. isNeedUpgrade and isNeedShowUpdateDialog read
 * remoteUpdateInfo, and sendShowUpdateDialogMessage posts to the Handler, which builds the dialog
 * on its looper thread. The dialog starts one of three downloads: forced with a progress dialog,
 * optional with a notification, or deferred and silent over Wi-Fi. Each download writes a shared
 * temp file that is renamed to a version-named APK. Most public methods dereference
 * remoteUpdateInfo, so a manifest fetch must have succeeded first.
 */
package com.lorsato.w.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.widget.RemoteViews;
import android.widget.Toast;
import android.support.v4.content.FileProvider;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressHorizontalDialog;
import com.lorsato.w.dao.LorsaToSettingsDao;
import com.lorsato.w.services.MainActivityServices;
import com.lorsato.w.utils.AppUtil;
import com.lorsato.w.utils.ByteArrayUtil;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class Upgrade {

	private static final String TAG = "Upgrade";
	
	/**
	 * Starts at construction time, so isCheckedThan24Hours stays false for the first 24 hours even
	 * if no check has run yet; downloadUpdateFile moves it forward on every check.
	 */
	private long lastCheckTime = System.currentTimeMillis();
	/**
	 * Replaced only when a fetch parses completely; when the fetch or parse throws, the earlier
	 * value, possibly null, is kept.
	 */
	public UpdateInfo remoteUpdateInfo;
	/**
	 * Set by sendShowUpdateDialogMessage and installApk, and read by the handler when it shows the
	 * update dialog.
	 */
	private Context context;

    /**
     * Forced when the local config level is below the manifest level: for example, local 2 and
     * remote 3 gives true, while equal levels give false, and so does a null remoteUpdateInfo.
     */
    public boolean isForceUpdate()
    {
        if (remoteUpdateInfo != null && LorsatoApp.getInstance().getConfig().level < remoteUpdateInfo.getLevel()) {
            return true;
        }
        return false;
    }

	/**
	 * return true if at least MAX_CHECK_TIME(24h) has passed since lastCheckTime
	 * @return
	 */
	public boolean isCheckedThan24Hours() {
        long now = System.currentTimeMillis();
		// MAX_CHECK_TIME is 24 h in milliseconds, so 23 h 59 min since the last check still
		// returns false.
		if (now - lastCheckTime < MAX_CHECK_TIME) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * non-block
	 * @param _xmlHandler
	 */
	public void reCheckVersion(IUpgradeXMLHandler _xmlHandler) {
		// Does not consult the 24-hour window; callers decide with isCheckedThan24Hours before
		// calling.
		downloadUpdateFile(_xmlHandler);
	}

	public void sendShowUpdateDialogMessage(Context context){		
		this.context = context;
		// Goes through the Handler so showUpdateDialog runs on the handler's looper thread even
		// when this is called from the manifest worker thread inside handleUpdateInfo.
		handler.sendEmptyMessage(UPDATA_CLIENT);
	}

	/**
	 * non-block
	 * @param _upgradeXMLHandler
	 */
	public void downloadUpdateFile(IUpgradeXMLHandler _upgradeXMLHandler) {
		// 记录检查的时间
		lastCheckTime = System.currentTimeMillis();
		// Returns at once; the result reaches the caller only through
		// IUpgradeXMLHandler.handleUpdateInfo.
		new DownloadUpdateFileTask(_upgradeXMLHandler).start();
	}

	public class DownloadUpdateFileTask extends Thread {

		private IUpgradeXMLHandler upgradeXMLHandler;

		public DownloadUpdateFileTask(IUpgradeXMLHandler _upgradeXMLHandler) {
			this.upgradeXMLHandler = _upgradeXMLHandler;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void run() {
			try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                // A minute-resolution timestamp in the query string makes the URL change from
                // minute to minute, so a response cached under the old URL is not reused.
                String strVersion = DateFormatUtil.getDateTime(new Date().getTime(),"yyyyMMddHHmm");
				URL url = new URL(LorsatoApp.getInstance().getConfig().updateUrl+"?v="+strVersion);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The 3 s connect and 2 s read timeouts throw on expiry, which skips both the
                // parse and the clock-offset update.
                conn.setConnectTimeout(3 * 1000);
                conn.setReadTimeout(2 * 1000);
				InputStream is = conn.getInputStream();

				remoteUpdateInfo = getUpdataInfo(is);
                //获取HTTP的响应, 得到服务器的时间
                long networkTime = conn.getDate();
                Date networkDate = new Date(networkTime);
                Date localDate = new Date();
                // The offset is server time minus local time: a server 5 s ahead stores 5000.
                LorsatoApp.getInstance().setTimeDiff(networkDate.getTime() - localDate.getTime());
			} catch (Exception e) {
				Log.e("Upgrade", e.toString());
                e.printStackTrace();
			}finally{
				// Runs in finally, so the callback fires after success and failure alike, on this
				// worker thread; the receiver has to check remoteUpdateInfo itself.
				if(upgradeXMLHandler != null){
					upgradeXMLHandler.handleUpdateInfo(Upgrade.this);		
				}
			}
		}
	}

	/**
	 * Identical version strings never upgrade; when they differ, a higher remote level or a
	 * numerically greater remote version does. Local 1.9 against remote 1.10 at equal levels gives
	 * true, and against remote 1.8 gives false.
	 */
	public boolean isNeedUpgrade() {//判断是否需要升级
        boolean isNeedUpgrade = false;
        try {
            
        	String localVersion = AppUtil.getVersionName(LorsatoApp.getInstance());
            
            if (remoteUpdateInfo == null) {
            	return false;
            }
            
            if (remoteUpdateInfo.getVersion().equals(localVersion)) {
                Log.i(TAG, "版本号相同无需升级");
            } else { 
                Log.i(TAG, "版本号不同需升级 ");

                if (LorsatoApp.getInstance().getConfig().level < remoteUpdateInfo.getLevel()) {
                    isNeedUpgrade = true;
                } else {
                    // An empty or non-numeric version segment makes compare or getValue throw,
                    // which the catch below turns into false.
                    if (isRemoteHaveNewVersion(remoteUpdateInfo.getVersion(), localVersion) ) {
                        isNeedUpgrade = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return isNeedUpgrade;
	}

    /**
     * 用户已经忽略此版本的升级提示时，不再显示升级提示框
     * @return
     */
	public boolean isNeedShowUpdateDialog(){
        boolean isNeedShowUpdateDialog = false;
        if(isNeedUpgrade()){
            // A null stored value never equals the remote version, so the dialog shows whenever no
            // version has been ignored yet.
            String ignoreVersion = LorsaToSettingsDao.getValueByName("upgradeIgnore");
            if(!remoteUpdateInfo.getVersion().equals(ignoreVersion)){
                isNeedShowUpdateDialog = true;
            }
        }
        return isNeedShowUpdateDialog;
    }

	private boolean isRemoteHaveNewVersion(String _remoteVersion, String _localVersion) {
		return (compare(_remoteVersion,_localVersion) > 0)? true : false;
	}
	
	/**
	 * Compares dot-separated segments as integers from left to right, so "1.10" beats "1.9" (10 >
	 * 9) although it sorts lower as text; empty input throws IllegalArgumentException.
	 */
	private int compare(String version1, String version2){
		if (version1 == null || version1.length() == 0 ||version2 == null || version2.length() == 0){
	    	throw new IllegalArgumentException("Invalid parameter!");  
	    }  
		int index1 = 0;  
        int index2 = 0;
		while (index1 < version1.length() && index2 < version2.length()){  
	        int[] number1 = getValue(version1, index1);
	        int[] number2 = getValue(version2, index2);
	            
	        if (number1[0] < number2[0]){
	            return -1;
	        }else if (number1[0] > number2[0]){   
	            return 1;    
	        }else {   
	            // The second array slot is the index of the dot or of the string end, and adding 1
	            // skips past the dot to the next segment.
	            index1 = number1[1] + 1;   
	            index2 = number2[1] + 1;   
	        }   
	    }   
	    if (index1 == version1.length() && index2 == version2.length()){   
	        return 0;   
	    }   
	    
	    // The other string ran out of segments first, so leftover segments make version1 greater:
	    // "1.2.1" against "1.2" returns 1.
	    if (index1 < version1.length()){   
	        return 1;   
	    }   
	    return -1; 	
	}
	
	/**
	 * Returns {segment value, index where the segment ends}; getValue("1.10.3", 2) gives {10, 4}.
	 * An empty segment, as in "1..2", or non-digits throw NumberFormatException.
	 */
	private int[] getValue(String version, int index){
		
		int[] value_index = new int[2];
		StringBuilder sb = new StringBuilder();
		
		while (index < version.length()   
                && version.charAt(index) != '.')   
		{ 
			sb.append(version.charAt(index));
			index++; 
		}
		value_index[0] = Integer.parseInt(sb.toString());
		value_index[1] = index;
		return value_index; 
	}	
	
    /**
     * Release and non-release builds get different APK names, so their downloads never share a
     * file.
     */
    private String getApkFileName(String _version) {
        if(LorsatoApp.getInstance().getConfig().isRelease()){
            return "lorsato_"+_version+".apk";
        }else {
            return "lorsato_beta_"+_version+".apk";
        }
    }
    /**
     * Lives in the app's private files directory; isExistedApkFile and installExistedLocalApk look
     * only for this version-named file.
     */
    private File getLorsatoApkFile(String _version) {
        return new File(LorsatoApp.getInstance().getFilesDir(), getApkFileName(_version));
    }
    
	/**
	 * All three download methods write here first and delete any existing copy; callers rename it
	 * once the copy is complete.
	 */
	private File getTempApkFile() {
		return new File(LorsatoApp.getInstance().getFilesDir(), "lorsato_temp.apk");
	}

	public static final int GET_UNDATAINFO_ERROR = 0;
	/**
	 * Values for msg.what that the Handler below switches on.
	 */
	public static final int UPDATA_CLIENT = 1;
	public static final int DOWN_ERROR = 2;
    public static final int NOFITICATION_PROGRESS = 3;
    public static final int CONNECTION_TIME_OUT = 4;
    public static final int DOWNLOAD_COMPLETE = 5;
    public static final int SHOW_SET_PHONE_DIALOG = 6;

    /**
     * 24 × 60 × 60 × 1000 = 86400000 ms.
     */
    private static final int MAX_CHECK_TIME = 86400000;
    
    /**
     * Written by the download loop in getFileFromServerWithNotification and read by its progress
     * thread and by the Handler.
     */
    private long loadedSize;
    private long totalSize;
    /**
     * Created in backgroundDownloadAndAutoInstallApk before the download starts, because both the
     * Handler and the download's error path use them.
     */
    private NotificationManager manager;
    private Notification notif;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_CLIENT:
				showUpdateDialog(context);
				break;
			case DOWN_ERROR:
                Toast.makeText(LorsatoApp.currentActivity, LorsatoApp.getInstance().getApplicationContext().getString(R.string.upgrade_download_error), Toast.LENGTH_LONG).show();
                break;
            case NOFITICATION_PROGRESS:
                // Skips the update while nothing has arrived or when the content length was
                // unknown (-1), which also avoids dividing by zero.
                if (loadedSize > 0 && totalSize > 0) {
                    RemoteViews rv = new RemoteViews(LorsatoApp.getInstance().getApplicationContext().getPackageName(), R.layout.notification);
                    rv.setTextViewText(R.id.tv_title, String.format(LorsatoApp.currentActivity.getString(R.string.update_title),ByteArrayUtil.byteConversionGBMBKB(totalSize)));
                    // The percentage is computed in long before the int cast: 512000 of 2048000
                    // bytes gives 25.
                    rv.setTextViewText(R.id.tv_progress, loadedSize * 100/ totalSize + "%");
                    rv.setProgressBar(R.id.pb_progress, 100, (int)(loadedSize * 100/ totalSize), false);
                    notif.contentView = rv;
                    // Reusing id 0 replaces the same notification on each update, and
                    // DOWNLOAD_COMPLETE cancels it by that id.
                    manager.notify(0, notif);
                }
                break;
            case DOWNLOAD_COMPLETE:
                manager.cancel(0);
                break;
            case CONNECTION_TIME_OUT:
                Toast.makeText(LorsatoApp.currentActivity, LorsatoApp.getInstance().getApplicationContext().getString(R.string.upgrade_time_out), Toast.LENGTH_LONG).show();
            	break;
            case SHOW_SET_PHONE_DIALOG:
                String phone = LorsatoApp.getInstance(LorsatoApp.currentActivity).getRoot().getMe().accountInfo.getPhone();
                MainActivityServices.onSetPhoneDialog(phone);
                break;
			}
		}
	};

	/**
	 * Needs remoteUpdateInfo set and uses the same level test as isForceUpdate. A forced update
	 * gets a non-cancelable dialog whose only button starts the foreground download; otherwise
	 * "now" starts the notification download and "later" ignores this version.
	 */
	public void showUpdateDialog(final Context context) {
        CommonDialog updateDialog = new CommonDialog(LorsatoApp.currentActivity);
        if(LorsatoApp.getInstance().getConfig().level < remoteUpdateInfo.getLevel()){
            updateDialog.setMessage(LorsatoApp.currentActivity.getString(R.string.upgrade_no_support_message));
            updateDialog.setCancel(false);
            updateDialog.setPositiveButton(LorsatoApp.currentActivity.getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                @Override
                public void onClick() {
                    Log.i(TAG, "下载apk,更新");
                    foregroundDownLoadAndAutoInstallApk(context);
                }
            });

        }else{

            updateDialog.setMessage(LorsatoApp.currentActivity.getString(R.string.upgrade_new_version_message));
            updateDialog.setPositiveButton(LorsatoApp.currentActivity.getString(R.string.upgrade_now), new CommonDialog.OnClickCallback() {
                @Override
                public void onClick() {
                    Log.i(TAG, "后台下载apk");
                    backgroundDownloadAndAutoInstallApk(context);
                }
            });

            updateDialog.setNegativeButton(LorsatoApp.currentActivity.getString(R.string.upgrade_later), new CommonDialog.OnClickCallback() {
                @Override
                public void onClick() {
                    // 记录数据库, 不再提示此版本升级
                    LorsaToSettingsDao.updateValue("upgradeIgnore", remoteUpdateInfo.getVersion());
                    // 后台下载此新版本
                    startDownloadApkAndNotAutoInstall();
                    // 显示设置安全手机的窗口
                    handler.sendEmptyMessage(SHOW_SET_PHONE_DIALOG);

                }
            });

        }
        updateDialog.show();
	}

    /**
     *
     * 前台下载apk并自动完成安装提示. 与backgroundDownloadAndAutoInstallApk的区别是此方法会弹出进度条
     *
     * @param context
     */
    private void foregroundDownLoadAndAutoInstallApk(final Context context){
        // Max 100 is a placeholder; getFileFromServerWithProgess resets it to the byte count once
        // the content length is known.
        final ProgressHorizontalDialog pd = new ProgressHorizontalDialog(LorsatoApp.currentActivity);
        pd.setMax(100);
        pd.setProgress(0);
        pd.setCancelable(false);
        pd.show();
        new Thread() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    File file = getFileFromServerWithProgess(remoteUpdateInfo.getUrl(),remoteUpdateInfo.getVersion(),pd);
                    if(file != null){
                        File newFile = getLorsatoApkFile(remoteUpdateInfo.getVersion());
                        // Gives the completed temp file its version name, so a later
                        // installExistedLocalApk or isExistedApkFile finds it.
                        file.renameTo(newFile);
                        sleep(2000);
                        // 安装apk
                        installApk(context, newFile);
                    }
                    sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The dialog is dismissed on every path, including the error path where
                    // getFileFromServerWithProgess has already dismissed it.
                    pd.dismiss(); // 结束掉进度条对话框
                }
            }
        }.start();
    }

    public boolean isExistedApkFile(){
        File lorsatoFile = getLorsatoApkFile(remoteUpdateInfo.getVersion());
        if (lorsatoFile != null && lorsatoFile.exists()) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * 	在后台静默下载新版本apk
     */
    public void startDownloadApkAndNotAutoInstall(){
        // Downloads only when this version's APK is not already present and Wi-Fi is active;
        // otherwise it just logs.
        if(!isExistedApkFile() && DeviceUtil.isWifiActive(LorsatoApp.currentActivity)){
            Log.i(TAG,"开始在wifi环境下后台下载apk");
            new Thread(){
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    File file = null;
                    try{
                        // Waits 30 s before the transfer begins, then another 5 s before the
                        // rename.
                        sleep(30*1000);
                        file = getFileFromServer(remoteUpdateInfo.getUrl(),remoteUpdateInfo.getVersion());
                        if(file != null){
                            sleep(5 * 1000);
                            file.renameTo(getLorsatoApkFile(remoteUpdateInfo.getVersion()));
                        }
                    }catch (Exception e) {
                        if(file != null)file.delete();
                        e.printStackTrace();
            }
        }
    }.start();
        }else{
            Log.i(TAG, getLorsatoApkFile(remoteUpdateInfo.getVersion()) +" existed!");
        }
    }

    /**
     * 在后台下载apk并自动完成安装提示.
     * @param context
     */
    public void backgroundDownloadAndAutoInstallApk(final Context context){

        // Resetting the counter before the thread starts keeps the Handler from drawing a previous
        // run's progress.
        loadedSize = 0;
        new Thread() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                File file = null;
                try {
                    manager = (NotificationManager) LorsatoApp.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notif = new Notification();
                    notif.icon = R.drawable.notification_icon;
                    notif.tickerText = LorsatoApp.getInstance().getApplicationContext().getString(R.string.upgrade_download_lorsato);

                    file = getFileFromServerWithNotification(remoteUpdateInfo.getUrl(),remoteUpdateInfo.getVersion());

                    if(file != null){
                        File newFile = getLorsatoApkFile(remoteUpdateInfo.getVersion());
                        file.renameTo(newFile);
                        sleep(2000);
                        // 安装apk
                        installApk(context, newFile);
                    }else{
                        // A null file means storage was not mounted or the transfer failed; in the
                        // failure case DOWN_ERROR is also sent, so two toasts appear.
                        handler.sendEmptyMessage(CONNECTION_TIME_OUT);
                    }

                } catch (Exception e) {
                    if(file != null)file.delete();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     *
     * 安装本地已有apk
     *
     * @param context
     */
    public void installExistedLocalApk(final Context context){
        // Does nothing when this version's APK has not been downloaded.
        File lorsatoFile = getLorsatoApkFile(remoteUpdateInfo.getVersion());
        if(lorsatoFile.exists()){
            installApk(context, lorsatoFile);

        }
    }
	
    /**
     *
     * 下载文件到本地temp文件, 之后由调用者重命名为正式的apk文件名.
     *
     * @param _url
     * @param _version
     * @return
     * @throws Exception
     */
    private File getFileFromServer(String _url, String _version) throws Exception {
        // Proceeds only while external storage reports mounted; otherwise it returns null without
        // opening a connection.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL url = new URL(_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(2 * 1000);
            InputStream is = conn.getInputStream();

            File file = getTempApkFile();
            if(file.exists()){
                file.delete();
            }
            // Copies in 1 KB chunks until read returns -1; exceptions propagate to the caller, and
            // the file is returned only after a full read.
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] byteA = new byte[1024];
            int len = 0;
            while ((len = bis.read(byteA)) != -1) {
                fos.write(byteA, 0, len);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            return null;
        }
    }
	
	/**
	 * 从服务器中下载文件, 亦需要提示用户 下载进度.
	 */
	public File getFileFromServerWithNotification(String _url, String _version) {
		File file = null;

        // Polls every 100 ms while loadedSize < totalSize and posts NOFITICATION_PROGRESS only
        // when none is queued, so at most one sits in the queue. After the loop it posts a final
        // update, waits 3 s, then posts DOWNLOAD_COMPLETE if no update is still pending.
        Thread progessThread = new Thread(){
            @Override
           public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try{
                    while(loadedSize < totalSize) {
                        if(!handler.hasMessages(NOFITICATION_PROGRESS)){
                            handler.sendEmptyMessage(NOFITICATION_PROGRESS);
                        }
                        sleep(100);
                    }

                    if(!handler.hasMessages(NOFITICATION_PROGRESS)){
                        handler.sendEmptyMessage(NOFITICATION_PROGRESS);
                    }

                    sleep(3000);

                    if (!handler.hasMessages(NOFITICATION_PROGRESS)) {
                        handler.sendEmptyMessage(DOWNLOAD_COMPLETE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = getTempApkFile();
			if(file.exists()){
				file.delete();
			}
			try {
				URL url = new URL(_url);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				// A 10-minute read timeout, against 2 s in the other download methods, lets a slow
				// transfer keep going.
				conn.setReadTimeout(10 * 60 * 1000);
				// getContentLength connects and returns -1 when the server sends no length; in
				// that case the progress loop exits at once.
				totalSize = conn.getContentLength();
                
                // Started only after totalSize is set, so the loop condition compares against the
                // real size.
                progessThread.start();
				
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len = 0;
		
                loadedSize = 0;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					// Advanced after each write; the progress thread and Handler read this field
					// to draw the percentage.
					loadedSize += len;
				}
				fos.close();
				bis.close();
				is.close();

			} catch (Exception e) {
				// On failure the partial temp file is removed, the notification is cancelled, an
				// error toast is queued, and the progress thread is interrupted out of its sleep
				// before null is returned.
				if(file != null)file.delete();
                manager.cancel(0);
                handler.sendEmptyMessage(DOWN_ERROR);
				e.printStackTrace();
                progessThread.interrupt();
                file = null;
			}
		}
		return file;
	}

    /**
     * 从服务器中下载文件, 亦需要提示用户 下载进度.
     */
    public File getFileFromServerWithProgess(String _url, String _version, final ProgressHorizontalDialog _pd) {
        File file = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = getTempApkFile();
            if(file.exists()){
                file.delete();
            }
            try {
                URL url = new URL(_url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(2 * 1000);
                _pd.setMessage(String.format(LorsatoApp.currentActivity.getString(R.string.update_title),ByteArrayUtil.byteConversionGBMBKB(conn.getContentLength())));
                // The progress bar counts bytes rather than percent: max is the content length and
                // setProgress receives bytes loaded so far.
                _pd.setMax(conn.getContentLength());

                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len = 0;
                // This local shadows the field, so this path leaves the notification counters
                // untouched.
                int loadedSize = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    loadedSize += len;
                    _pd.setProgress(loadedSize);
                }
                fos.close();
                bis.close();
                is.close();

            } catch (Exception e) {
                if(file != null)file.delete();
                _pd.dismiss();
                handler.sendEmptyMessage(DOWN_ERROR);
                e.printStackTrace();
                file = null;
            }
        }
        return file;
    }
    
	/**
	 * A null context does nothing; a non-Activity context throws ClassCastException at the cast.
	 */
	public void installApk(Context context, File file) {
		if(context!=null) {
			this.context = context;
			((Activity) context).startActivity(getInstallIntent(file)); 
		}
	}
    
	/**
	 * 获取安装应用的intent
	 * @param file 要安装的应用
	 * @return Intent 
	 */
	private Intent getInstallIntent(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK starts the installer in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		// 安装包在本应用的私有目录：7.0起经FileProvider授权给安装器读取，之前的安装器只认file://
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// FileProvider requires this authority to match a provider declaration, and the read
			// grant below lets the installer open the content URI.
			uri = FileProvider.getUriForFile(LorsatoApp.getInstance(), "com.lorsato.w.fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			file.setReadable(true, false);
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent;
	}
	
	/**
	 * Walks pull-parser events and fills only the version, url and level tags, ignoring any
	 * others; a missing tag leaves that field at UpdateInfo's default. A non-numeric level throws,
	 * so DownloadUpdateFileTask keeps the old remoteUpdateInfo.
	 */
	public UpdateInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");// 设置解析的数据源
		int type = parser.getEventType();
		UpdateInfo info = new UpdateInfo();// 实体
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
                // nextText returns the element's text and leaves the parser on its end tag, so the
                // next() below moves past it.
                if ("version".equals(parser.getName())) {
					info.setVersion(parser.nextText()); // 获取版本号
				} else if ("url".equals(parser.getName())) {
					info.setUrl(parser.nextText()); // 获取要升级的APK文件
				} else if ("level".equals(parser.getName())) {
                    info.setLevel(Integer.parseInt(parser.nextText())); // 获取升级等级
                }
				break;
			}
			type = parser.next();
		}
		return info;
	}
	
}
