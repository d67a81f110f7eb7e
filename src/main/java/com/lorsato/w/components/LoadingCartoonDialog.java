package com.lorsato.w.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsato.w.R;

/**
 * 带动画的加载对话框。
 * 
 *         调用show(boolean)显示，可设定超时后自动dismiss；
 *         如果要手动dismiss，调用dismiss()。
 */
public class LoadingCartoonDialog extends Dialog {
	
	/**dialog out of time*/
	private static final long MAX_DEFAULT_TIME_OUT=60000;
	/**min dialog out of time*/
	public static final long MIN_DEFAULT_TIME_OUT=5000;
	/**
	 * Only the message constructor inflates the layout; the other constructors leave these views
	 * unset.
	 */
	private TextView tv;
	private ImageView iv;
	private DialogDismissListener dialogDismissListener;
	/** Incremented on every dismiss so timers from an earlier showing do nothing. */
	private int timerGeneration;

	/**
	 * Creates a dialog window that uses the default dialog theme.
	 * <p>
	 * The supplied {@code context} is used to obtain the window manager and
	 * base theme used to present the dialog.
	 *
	 * @param context the context in which the dialog should run
	 */
	public LoadingCartoonDialog(Context context) {
		super(context);
	}

	protected LoadingCartoonDialog(Context context, boolean cancelable,
                                   DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Creates a dialog window that uses a custom dialog style.
	 * <p>
	 * The supplied {@code context} is used to obtain the window manager and
	 * base theme used to present the dialog.
	 * 
	 * @param context
	 *            the context in which the dialog should run
	 * @param _message
	 */
	public LoadingCartoonDialog(Context context, String _message) {
		super(context, R.style.custom_progress_dialog);
		setContentView(R.layout.loading_dialog_layout);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		tv = (TextView) findViewById(R.id.tv_cartoon_loadingmsg);
		iv= (ImageView) findViewById(R.id.loading_cartoon_ImageView);
		iv.setImageResource(R.drawable.loading_cartoon_animation);
		// Assumes the animation resource inflates to an AnimationDrawable, or the cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable)iv.getDrawable();  
		animationDrawable.start();
		if (tv != null){
			tv.setText(_message);
		}
	}
	/**
	 * 
	 * <p>Discription:set the message of the loading Dialog<p>
	 * @param strMessage
	 * void
	 */
	public void setMessage(String strMessage) {
		// Looks the view up each time; without the layout from the message constructor, the text
		// is not set.
		TextView tvMsg = (TextView) this.findViewById(R.id.tv_cartoon_loadingmsg);
		if (tvMsg != null){
			tvMsg.setText(strMessage);
		}
	}
	/**
	 *若设置为限时自动dismiss下，此方法默认是60秒的超时时间，即不用传超时时间参数
	 * @param _autoDismiss
	 *            ，当为true时，会触发超时定时器。
	 */
	public void show(boolean _autoDismiss) {
		super.show();
		if (_autoDismiss) {
			// Uses the 60000 ms default timeout.
			delayHandler(MAX_DEFAULT_TIME_OUT);
		}
	}

	/**
	 * 
	 * @param _autoDismiss
	 *            ,当为true时，会触发超时定时器。
	 * @param _timeOutMillisecond
	 *            ,超时时间
	 */
	public void show(boolean _autoDismiss, long _timeOutMillisecond) {
		super.show();
		// A zero or negative timeout falls back to 60000 ms.
		long timeOut = _timeOutMillisecond > 0 ? _timeOutMillisecond : MAX_DEFAULT_TIME_OUT;
		if (_autoDismiss) {
			delayHandler(timeOut);
		}
	}

	private void delayHandler(long _timeOutMillisecond) {
		// The Handler binds to the calling thread's looper, so call show on a thread that has one.
		// The timer is never removed, but it does nothing once the dialog has been dismissed since it was set.
		final int generation = timerGeneration;
		new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (generation != timerGeneration) {
                    return;
                }
                // dismiss() clears the listener, so keep it first
                DialogDismissListener listener = dialogDismissListener;
                LoadingCartoonDialog.this.dismiss();
                if (listener != null) {
                    listener.onDialogDismissListener();
                }
            }
        }, _timeOutMillisecond);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		timerGeneration++;
		// Every dismiss clears the listener, so a manual dismiss keeps the timer from calling it,
		// and it must be set again before each timed show.
		this.dialogDismissListener = null;
	}

	/**
	 * The listener is called only when the timeout dismisses the dialog.
	 */
	public void setOnDialogDismissListener(DialogDismissListener listener) {
		dialogDismissListener = listener;
	}

	public interface DialogDismissListener {
		/**
		 * 当对话框消失时的回调方法。
		 */
		void onDialogDismissListener();
	}
}
