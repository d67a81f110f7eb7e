/*
 * Holds process-wide state for the app: a static instance set in onCreate, a Root that owns the
 * current user's data, lazily built Config, FeaturesConfig, device id, load status and executor,
 * and flags for network, foreground and push URL. onCreate must run first, because other classes
 * reach everything through getInstance and getRoot. logout ends a session in a fixed order: it
 * clears notifications and stored credentials, stops the socket and push services, releases the
 * Root and resets the load status. Server URLs are derived from config.serverUrl. Login
 * credentials are stored encrypted, with the device id as the key.
 */
package com.lorsato.w;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.lorsato.w.dao.LorsaToSettingsDao;
import com.lorsato.w.model.AppStartParamsModel;
import com.lorsato.w.notification.Notify;
import com.lorsato.w.service.PushService;
import com.lorsato.w.service.WSService;
import com.lorsato.w.services.chat.HandleGroupMsg;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.FileUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;
import com.lorsato.w.utils.Validator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LorsatoApp extends Application {


    private final static String TAG = "LorsatoApp";

    /**
     * 应用实例
     */
    private static LorsatoApp instance = null;
    /**
     * 当前Activity
     */
    public static Activity currentActivity = null;
    /**
     * 网络是否正常
     */
    private boolean bNetworkFine = false;
    /**
     * Push服务器是否有URL
     */
    private boolean bPushServiceHasURL = false;
    /**
     * 是否在前台
     */
    private boolean bOnForeground = true;
    /**
     * 时间差
     */
    private long timeDiff = 0;

    /**
     * 上一次进入后台的时间（毫秒）
     */
    private long lastBackgroundTime = System.currentTimeMillis();

    /**
     * 是否检测过apk版本
     */
    private boolean bCheckedApkVersion = false;
    /**
     * 启动参数
     */
    private AppStartParamsModel startParamsModel = null;

    /**
     * 程序配置状态信息
     */
    private LoadStatus loadStatus = null;

    /**
     * WS服务
     */
    private WSService wsService = null;

    /**
     * Owns the current user's session data. It is created in onCreate, released but kept on
     * logout, and rebuilt by getRoot if the field is ever null.
     */
    private Root root = null;

    private Config config = null;

    /**
     * Created on the first getExecutorService call. cleanResources shuts it down and nulls it, so
     * the next call builds a fresh pool.
     */
    private ExecutorService executorService = null;

    /**
     * Cached result of DeviceUtil.getDeviceId. It is also the key that encrypts and decrypts the
     * stored password, so saveLoginInfo2DB and Root.getMe must both see the same value.
     */
    private String deviceId = null;

    private FeaturesConfig featuresConfig = null;

    /**
     * Fetched on the first requestAudioFocus and dropped by abandonAudioFocus, so abandon does
     * nothing unless a request came first.
     */
    private AudioManager mAudioMgr; //音频管理

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else, because Root, Config and the helpers below reach the app
        // through getInstance.
        instance = LorsatoApp.this;

        //必须第一个初始化,其他类需要调用此类获取,instance，root放前面


        root = new Root();

        // 百度分析
        StatService.setAppKey(getConfig().mtjAppKey);
        StatService.setLogSenderDelayed(10);

        // The same cleanup runs in logout, so it happens both at process start and at the end of
        // each session.
        FileUtil.cleanAllC2SPDUFile();

    }


    @Override
    public void onTerminate() {
        // 取消Notification
        NotificationManager notiPromptMgr = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Android calls onTerminate only in emulated processes, not on real devices, so this
        // cleanup cannot be relied on in production.
        notiPromptMgr.cancelAll();


        super.onTerminate();
    }

    public synchronized static LorsatoApp getInstance() {
        // Fallback when the static field is unset: it recovers the Application from
        // currentActivity. If that is null too, the exception is caught and null is returned.
        if (null == instance) {
            Log.e(TAG, "LorsatoApp instance is null!");

            try {
                instance = (LorsatoApp) currentActivity.getApplication();
            } catch (Exception _e) {
                _e.printStackTrace();
            }
        }

        return instance;
    }

    /**
     * Same fallback as getInstance(), but it goes through the activity the caller passes in.
     */
    public synchronized static LorsatoApp getInstance(Activity _activity) {
        if (null == instance) {
            Log.e(TAG, "LorsatoApp instance is null!");
            try {
                instance = (LorsatoApp) _activity.getApplication();
            } catch (Exception _e) {
                _e.printStackTrace();
            }

        }
        return instance;
    }

    public synchronized ExecutorService getExecutorService() {
        if (null == executorService) {
            // Two worker threads; extra tasks wait in the pool's queue.
            executorService = Executors.newFixedThreadPool(2);
        }

        return executorService;
    }


    /**
     * 用户登出
     */
    public void logout() {
        // The stored password is removed, but account and accountId stay. Root.getMe needs both id
        // and password, so it cannot rebuild a Me after logout. The push keys written by
        // saveLoginInfo2DB are removed as well.
        Notify.clearNotification(this);
        //删除密码
        LorsaToSettingsDao.deleteValue("password");
        SharedPreferencesUtil.removeValueByKey(LorsatoApp.this, "update_push_server_ws_url");
        SharedPreferencesUtil.removeValueByKey(LorsatoApp.this, "update_push_account_id");
        SharedPreferencesUtil.removeValueByKey(LorsatoApp.this, "update_push_pwd");
        LorsaToSettingsDao.deleteValue("is_set_phone_dialog_show");

        if (null != getWsService()) {
            getWsService().stopWS();
        }

        // The live service is told to stop its socket before the stop request reaches the service
        // itself.
        WSService.actionStop(this);
        // The stopped service is gone: getWsService starts a new one.
        wsService = null;

        // 如果服务运行，就停掉
        PushService.actionStop(this);

        // Empties the shared set, so the next session starts with no groups marked as synced.
        HandleGroupMsg.alreadySyncGroup.clear();

        // 释放资源
        if (root != null)
            root.release();

        // 重置
        if (loadStatus != null)
            loadStatus.resetAllStatus();

        FileUtil.cleanAllC2SPDUFile();
    }

    /**
     * Shuts down the executor, releases image loaders and closes both databases. The nulled
     * references make getExecutorService, Root.getLorsatoDB and Root.getUserDB build new ones on
     * demand.
     */
    public void cleanResources() {
        if (null != executorService) {
            executorService.shutdown();
            executorService = null;
        }

        // 释放加载的所有图片
        ImageLoaderUtil.releaseAllImageLoader();

        if (root != null) {
            if (null != root.getLorsatoDB()) {
                root.getLorsatoDB().closeDB();
                root.setLorsatoDB(null);
            }

            if (null != root.getUserDB()) {
                root.getUserDB().closeDB();
                root.setUserDB(null);
            }
        }
    }

    public static String getServerHttpUrl() {
        if (!Validator.isEmpty(getInstance().config.serverUrl)) {

            try {
                URL url = new URL(getInstance().config.serverUrl);

                StringBuilder result = new StringBuilder();
                result.append((isSecureScheme(url) ? "https://" : "http://") + url.getHost());


                // URL.getPort is -1 when the URL names no port, so the scheme's default port stays
                // implicit.
                if (url.getPort() > 0)
                    result.append(":" + url.getPort());

                result.append(url.getPath());

                return result.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getServerWSUrl() {
        if (!Validator.isEmpty(getInstance().config.serverUrl)) {
            try {
                URL url = new URL(getInstance().config.serverUrl);

                StringBuilder result = new StringBuilder();
                result.append((isSecureScheme(url) ? "wss://" : "ws://") + url.getHost());

                if (url.getPort() > 0)
                    result.append(":" + url.getPort());

                result.append("/websocket");

                return result.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * The match ignores case. Any other protocol, such as http, yields the plain scheme.
     */
    private static boolean isSecureScheme(URL _url) {
        String protocol = _url.getProtocol();
        return "https".equalsIgnoreCase(protocol) || "wss".equalsIgnoreCase(protocol);
    }

    //保存登录信息
    public static void saveLoginInfo2DB(String _account, long _accountId, String _password) {
        //加密密码
        _password = new AESCipher().encryptString(_password, instance.getDeviceId_2());

        // The password was encrypted above through the static instance field, so onCreate must
        // have run. The same ciphertext goes to settings and to shared preferences, and Root.getMe
        // decrypts it with the same device-id key.
        LorsaToSettingsDao.updateValue("account", _account);
        LorsaToSettingsDao.updateValue("accountId", String.valueOf(_accountId));
        LorsaToSettingsDao.updateValue("password", _password);

        SharedPreferencesUtil.writeValueByKey(getInstance(), "update_push_account_id", String.valueOf(_accountId));
        SharedPreferencesUtil.writeValueByKey(getInstance(), "update_push_pwd", _password);
    }

    /**
     * 处理前后台事件
     *
     * @param _currentOnForeground
     */
    public void handleForegroundEvnent(boolean _currentOnForeground) {
        // 当切换到前台时，清空Notification
        if (_currentOnForeground) {
            // Runs on every foreground call, even when the state did not change.
            Notify.clearNotification(this);
        }

        // Only a real transition updates state and notifies the server, so repeated calls with the
        // same value do nothing more.
        if (_currentOnForeground != bOnForeground) {
            //更新前后台
            bOnForeground = _currentOnForeground;
            //更新后台时间
            if (!_currentOnForeground) {
                // Recorded for getLastBackgroundTime whenever the app leaves the foreground.
                lastBackgroundTime = System.currentTimeMillis();
                //强制GC
                System.gc();
            }

            //发出前后台通告
            if (getRoot().getMe() != null) {
                // getMe may rebuild the user from stored credentials; if there are none, no status
                // is sent.
                getRoot().getC2SCtrl().sendFGStatus(_currentOnForeground);
            }

            //重置CK时间,立即发送
            if (_currentOnForeground && wsService != null && wsService.isRunning()) {
                // Runs only on entering the foreground, and only if the socket service is running.
                wsService.changLoopCheckTime();
            }
        }

    }

    /**
     * Starts the service when none is registered, but still returns the current field. That field
     * stays null until setWsService stores an instance, so a caller right after a start gets null.
     */
    public WSService getWsService() {
        if (wsService == null) {
            WSService.actionStart(getInstance());
        }
        return wsService;
    }

    public void setWsService(WSService wsService) {
        this.wsService = wsService;
    }

    /**
     * Built once from the application context. onCreate calls it for the analytics key, so it
     * exists from startup.
     */
    public synchronized Config getConfig() {
        if (null == config) {
            config = new Config(getApplicationContext());
        }

        return config;
    }

    public synchronized FeaturesConfig getFeaturesConfig() {
        if (null == featuresConfig) {
            featuresConfig = new FeaturesConfig();
        }

        return featuresConfig;
    }

    public synchronized String getDeviceId_2() {
        if (null == deviceId) {
            // Uses the static instance set in onCreate, not this.
            deviceId = DeviceUtil.getDeviceId(instance);
        }

        return deviceId;
    }

    /**
     * Rebuilds a bare Root if the field is null. That Root has no user until init or getMe fills
     * it.
     */
    public synchronized Root getRoot() {
        if (null == root) {
            Log.e(TAG, "LorsatoApp Root is null!");
            root = new Root();
        }

        return root;
    }

    public long getLastBackgroundTime() {
        return lastBackgroundTime;
    }

    public AppStartParamsModel getStartParamsModel() {
        return startParamsModel;
    }

    public void setStartParamsModel(AppStartParamsModel _startParamsModel) {
        startParamsModel = _startParamsModel;
    }

    /**
     * 取时差
     *
     * @return long
     */
    public long getTimeDiff() {
        return timeDiff;
    }

    /**
     * 设置时差
     *
     * @param _timeDiff long
     */
    public void setTimeDiff(long _timeDiff) {
        this.timeDiff = _timeDiff;
    }

    /**
     * 返回网络是否正常
     *
     * @return boolean
     */
    public boolean isNetworkFine() {
        return bNetworkFine;
    }

    /**
     * 设置网络是否正常
     *
     * @param _b boolean
     */
    public void setNetworkFine(boolean _b) {
        bNetworkFine = _b;
    }

    /**
     * 返回是否在前台
     *
     * @return boolean
     */
    public boolean isOnForeground() {
        return bOnForeground;
    }

    /**
     * 返回Push服务器是否有URL
     *
     * @return boolean
     */
    public boolean isPushServiceHasURL() {
        return bPushServiceHasURL;
    }

    /**
     * 设置Push服务器是否有URL
     *
     * @param _b boolean
     */
    public void setPushServiceHasURL(boolean _b) {
        bPushServiceHasURL = _b;
    }

    /**
     * 返回程序配置状态信息
     *
     * @return LoadStatus
     */
    public synchronized LoadStatus getLoadStatus() {
        // Created on first use. logout resets it, but the object itself is kept.
        if (loadStatus == null)
            loadStatus = new LoadStatus();
        return loadStatus;
    }

    /**
     * 设置是否检测过版本
     *
     * @param _b boolean
     */
    public void setCheckedApkVersion(boolean _b) {
        bCheckedApkVersion = _b;
    }

    /**
     * 返回是否检测过apk版本
     *
     * @return boolean
     */
    public boolean isCheckedApkVersion() {
        return bCheckedApkVersion;
    }

    /**
     * 对audio获取独占锁
     */
    public void requestAudioFocus() {
        // API level 8 is the first with audio focus, so older systems skip both the request and
        // the release.
        if (Build.VERSION.SDK_INT > 7) {
            if (mAudioMgr == null) {
                mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            if (mAudioMgr != null) {
                Log.i(TAG, "Request audio focus");
                // A null listener means focus changes are not reported back. Only the result code
                // is checked, and a refusal is just logged.
                int ret = mAudioMgr.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                if (ret != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    Log.i(TAG, "request audio focus fail. " + ret);
                }
            }
        }

    }

    /*
     * Abandon audio focus
     */
    public void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT > 7) {
            if (mAudioMgr != null) {
                Log.i(TAG, "Abandon audio focus");
                // Passes the same null listener that the request used.
                mAudioMgr.abandonAudioFocus(null);
                mAudioMgr = null;
            }
        }
    }

}
