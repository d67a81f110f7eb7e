/*
 * Shows a centred dialog with a title, a horizontal bar and a percentage text for a task whose
 * maximum defaults to 100. setProgress and setMessage only post messages to a handler, and that
 * handler runs on the looper of the thread that built the dialog. The handler stores the raw
 * progress and displays it as a percentage of max. getProgress returns that percentage, not the
 * raw value last set.
 */
package com.lorsato.w.components;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsato.w.R;

/**
 * 自定义水平方向的ProgressBar
 */
public class ProgressHorizontalDialog extends Dialog {

    private TextView mTitleView;
    private TextView mProgressView;
    private ProgressBar mProgressBar;
    private long max = 100;
    private long progress = 0;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) mTitleView.setText(msg.obj.toString());
            progress = msg.what;

            // For example, max 200 and progress 50 give 50 * 100 / 200 = 25, which shows as 25%.
            if (mProgressBar != null) mProgressBar.setProgress((int) (progress * 100 / max));
            if (mProgressView != null) mProgressView.setText((progress * 100 / max) + "%");
        }
    };

    public ProgressHorizontalDialog(Context context) {
        super(context, R.style.customdialog);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        this.setContentView(R.layout.progress_horizontal_dialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // The width is the screen width minus 200 px. For example, 1080 gives 880.
        getWindow().getAttributes().width = screenWidth - 200;
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;

        initView();
    }

    private void initView() {
        this.mTitleView = (TextView) findViewById(R.id.tv_title);
        this.mProgressView = (TextView) findViewById(R.id.tv_progress);
        this.mProgressBar = (ProgressBar) findViewById(R.id.pb_progress);
    }

    public void setMessage(String _message) {
        Message msg = Message.obtain();
        msg.obj = _message;
        handler.sendMessage(msg);
    }

    /**
     * This only stores the value. The bar and text change on the next progress message or the next
     * show.
     */
    public void setMax(int _max) {
        this.max = _max;
    }

    public int getMax() {
        return (int) max;
    }

    public int getProgress() {
        return (int) (progress * 100 / max);
    }

    public void setProgress(int _progress) {
        handler.sendEmptyMessage(_progress);
    }

    @Override
    public void show() {
        // The bar's own maximum is fixed at 100 because it always displays a percentage.
        mProgressBar.setMax(100);
        mProgressBar.setProgress((int) (progress * 100 / max));
        mProgressView.setText((progress * 100 / max) + "%");
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
