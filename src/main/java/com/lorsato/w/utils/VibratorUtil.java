/*
 * Vibrates the device through the system Vibrator service obtained from the given Context, either
 * for a set time or in a fixed pattern.
 */
package com.lorsato.w.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
    /**
     * 震动指定ms
     * @param context
     * @param milliseconds
     */
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
    /**
     * 震动给定的pattern
     * @param context
     */
    public static void vibrate(Context context) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Waits 100 ms, vibrates 100, pauses 300, vibrates 100; repeat index -1 plays it once.
        vib.vibrate(new long[] {100, 100, 300, 100}, -1);
    }
}
