/*
 * Persists a few app flags and arbitrary string pairs in the private "lorsato_sp" preferences
 * file: a first-launch flag, a contact-observer registration state and caller-supplied keys. Each
 * writer opens the file and commits; each reader opens it afresh and supplies a default, so no
 * setup call is needed first.
 */
package com.lorsato.w.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 *
 */
public class SharedPreferencesUtil {
    
    /**
     * 写应用是否第一次启动
     * @param _mContext
     */
    public static void writeIsFirstStartApp(Context _mContext, boolean isFirstStartApp) {
        // All methods here use the "lorsato_sp" file in MODE_PRIVATE. commit() writes
        // synchronously, and its result is ignored.
        SharedPreferences mPreferences = _mContext.getSharedPreferences("lorsato_sp", Context.MODE_PRIVATE);
        mPreferences.edit().putBoolean("is_first_start_app", isFirstStartApp).commit();
    }

    public static boolean readIsFirstStartApp(Context _mContext) {
        SharedPreferences mPreferences = _mContext.getSharedPreferences("lorsato_sp", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reads as a first launch until
        // writeIsFirstStartApp(…, false) runs.
        return mPreferences.getBoolean("is_first_start_app", true);
    }
    

    /**
     * 写是否监控通讯录注册状态
     * @param _mContext
     * 0--未注册
     * 1--已注册
     */
    public static void writeIsRegisterContactObserver(Context _mContext, int _isRegisterContactObserver) {
        SharedPreferences mPreferences = _mContext.getSharedPreferences("lorsato_sp", Context.MODE_PRIVATE);
        // Stored as an int under the same key that readIsRegisterContactObserver can also read as
        // a boolean.
        mPreferences.edit().putInt("is_observer_contact", _isRegisterContactObserver).commit();
    }

    /**
     * 读是否监控通讯录注册查询注册状态
     * @param _mContext
     * @return
     * 0--未注册
     * 1--已注册
     */
    public static int readIsRegisterContactObserver(Context _mContext) {
        SharedPreferences mPreferences = _mContext.getSharedPreferences("lorsato_sp", Context.MODE_PRIVATE);

        // getInt throws ClassCastException when the key holds a boolean, so the catch maps true to
        // 1 and false to 0; a missing key gives 0.
        try{
            return mPreferences.getInt("is_observer_contact",0);
        } catch (Exception e){
            return mPreferences.getBoolean("is_observer_contact",false)?1:0;
        }
    }

    /**
     * 写键值对
     * @param _mContext
     * @param _key
     * @param _value
     */
    public static void writeValueByKey(Context _mContext, String _key, String _value) {
        SharedPreferences mPreferences = _mContext.getSharedPreferences("lorsato_sp", Context.MODE_PRIVATE);
        // Shares the file with the flags above, so a caller key of "is_first_start_app" or
        // "is_observer_contact" would overwrite that flag with a string.
        mPreferences.edit().putString(_key, _value).commit();
    }

    /**
     * 读键值对
     * @param _mContext
     * @param _key
     */
    public static String readValueByKey(Context _mContext, String _key) {
        SharedPreferences mPreferences = _mContext.getSharedPreferences("lorsato_sp", Context.MODE_PRIVATE);
        // Returns null for a missing key, and throws ClassCastException if the key holds a
        // non-string such as the flags.
        return mPreferences.getString(_key, null);
    }

    /**
     * 移除当前键值对
     * @param _mContext
     * @param _key
     */
    public static void removeValueByKey(Context _mContext, String _key) {
        SharedPreferences mPreferences = _mContext.getSharedPreferences("lorsato_sp", Context.MODE_PRIVATE);
        // Removing a key that is not present leaves the file unchanged.
        mPreferences.edit().remove(_key).commit();
    }
    
}
