/*
 * When this broadcast arrives, it logs the step and writes ContactsGlobal.OBERVER_UNREGIST through
 * SharedPreferencesUtil, so the stored contacts-observer registration flag reads as unregistered.
 */
package com.lorsato.w.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.utils.SharedPreferencesUtil;

/**
 * 关机广播：重置联系人观察者的注册状态。
 */
public class ShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("lorsato", "设置观察者状态为false");
        SharedPreferencesUtil.writeIsRegisterContactObserver(context, ContactsGlobal.OBERVER_UNREGIST);
    }
}
