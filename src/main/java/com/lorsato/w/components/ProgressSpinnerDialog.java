/*
 * Shows a centred loading dialog with a spinner and an optional message, which is hidden when
 * empty. show can arm a one-shot timer that dismisses the dialog and then calls the registered
 * listener. Timers are never cancelled. Instead, each dismiss increments timerGeneration, and a
 * timer whose captured generation no longer matches returns without acting. As a result, a dismiss
 * from any path disarms every timer armed before it. dismiss also clears the listener.
 */
package com.lorsato.w.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.utils.Validator;

/**
 * 自定义进度条dialog
 */
public class ProgressSpinnerDialog extends Dialog {

    public static final long MIN_DEFAULT_TIME_OUT = 1000 * 5;
    /**
     * One minute, or 60000 ms. Used by show(true), and by show(true, t) when t is zero or
     * negative.
     */
    private static final long MAX_DEFAULT_TIME_OUT = 1000 * 60;
    private DialogDismissListener dialogDismissListener;
    /**
     * Starts at 0 and is incremented by each dismiss.
     */
    private int timerGeneration;

    public interface DialogDismissListener {
        void onDialogDismissListener();
    }

    public ProgressSpinnerDialog(Context context, String _message) {
        super(context, R.style.custom_progress_dialog);
        this.setContentView(R.layout.progress_spinner_dialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
        if (Validator.isEmpty(_message)) tvMsg.setVisibility(View.GONE);
        else {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(_message);
        }
    }

    public void setMessage(String strMessage) {
        // Visibility is not changed here. If the dialog was built with an empty message, the view
        // stays gone and new text does not appear.
        TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
        if (tvMsg != null) tvMsg.setText(strMessage);
    }

    public void show(boolean _autoDismiss) {
        super.show();
        if (_autoDismiss) {
            delayHandler(MAX_DEFAULT_TIME_OUT);
        }
    }

    public void show(boolean _autoDismiss, long _timeOutMillisecond) {
        super.show();
        // For example, show(true, -1) waits 60000 ms and show(true, 2000) waits 2000 ms.
        long timeOut = _timeOutMillisecond > 0 ? _timeOutMillisecond : MAX_DEFAULT_TIME_OUT;
        if (_autoDismiss) {
            delayHandler(timeOut);
        }
    }

    /**
     * Each call posts its own runnable and nothing removes it, but it does nothing once the
     * dialog has been dismissed since it was set. The Handler uses the calling thread's looper.
     */
    private void delayHandler(long _timeOutMillisecond) {
        // Example: a timer armed at generation 0, then a dismiss makes it 1 and a new show arms a
        // timer at 1. The old timer sees 0 != 1 and returns. Two shows with no dismiss between
        // them share one generation, so the earlier timer fires first and dismisses.
        final int generation = timerGeneration;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generation != timerGeneration) {
                    return;
                }
                // dismiss() clears the listener, so keep it first
                DialogDismissListener listener = dialogDismissListener;
                ProgressSpinnerDialog.this.dismiss();
                if (listener != null) {
                    listener.onDialogDismissListener();
                }
            }
        }, _timeOutMillisecond);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The increment comes after super.dismiss and before the listener is cleared, so any
        // pending timer from before this point is disarmed.
        timerGeneration++;
        dialogDismissListener = null;
    }

    /**
     * The listener is called only by a timer that is still current, and only if it was set after
     * the last dismiss.
     */
    public void setOnDialogDismissListener(DialogDismissListener listener) {
        this.dialogDismissListener = listener;
    }
}
