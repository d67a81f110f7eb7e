/*
 * Plays a sound resource once it has loaded: playSoundByResId starts an asynchronous load and
 * stores the returned sample id, and the load-complete listener set up in the constructor plays
 * that stored id. One lazily created instance holds a SoundPool limited to one stream.
 */
package com.lorsato.w.utils;

import android.media.AudioManager;
import android.media.SoundPool;

import com.lorsato.w.LorsatoApp;

public class SoundPoolUtil {
    
    /**
     * Created on the first getInstance() call and reused afterwards.
     */
    private static SoundPoolUtil soundPoolUtil = null;
    private SoundPool soundPool = null;
    /**
     * Sample id of the latest load; the listener plays this field rather than its sampleId
     * argument, so two quick loads both play the second sound.
     */
    private int sourceId;
    
    public static SoundPoolUtil getInstance(){
        if(soundPoolUtil == null){
            soundPoolUtil = new SoundPoolUtil();
        }
        return soundPoolUtil;
    }
    
    public SoundPoolUtil () {
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Status 0 means the sample loaded; failed loads play nothing.
                if (status == 0) {
                    try {
                        // Full left and right volume, priority 0, no loop, normal rate.
                        soundPool.play(sourceId, 1, 1, 0, 0, 1);
                    } catch (Exception _e) {
                        _e.printStackTrace();
                    }
                }                
            }
        });
    }
    
    public void playSoundByResId(int _resId) {
        try {
            // Each call loads the resource again as a new sample in the pool.
            sourceId = soundPool.load(LorsatoApp.getInstance(), _resId, 0);
        } catch (Exception _e) {
            _e.printStackTrace();
        }
    }

}
