/*
 * Shows a centred dialog for a received lucky money item, with the sender's name and avatar, one
 * status panel chosen by mode, and a description. The long constructor builds and fills the view,
 * and setDialogContent refills the same instance for another item. The item's id, chat type, group
 * id and type are kept in fields so the details link can pass them to the result screen. show can
 * arm a timer that dismisses the dialog and then calls the registered listener. dismiss cancels
 * that timer and drops the listener, so the listener has to be set again before the next timed
 * show.
 */
package com.lorsato.w.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.chat.LuckyMoneyResultViewActivity;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

public class LuckyMoneyDialog extends Dialog {

    public static final long MIN_DEFAULT_TIME_OUT = 1000 * 5;
    /**
     * Five minutes, or 300000 ms. Used by show(true), and by show(true, t) when t is zero or
     * negative.
     */
    private static final long MAX_DEFAULT_TIME_OUT = 1000 * 60 * 5;
    private ImageView closeIv;
    private TextView nameTv;
    private CircleImageView avatarIv;
    private LinearLayout moneyll;
    private TextView takenTv;
    private TextView desTv;
    private TextView seeDetailsTv;

    private DialogDismissListener dialogDismissListener;
    private Handler timeOutHandler;
    private Runnable timeOutRunnable;
    /**
     * These hold the item last put into the dialog and are read only when the details link is
     * tapped.
     */
    private long luckyMoneyId;
    private byte chatType;
    private long groupId;
    private int luckyMoneyType;

    public interface DialogDismissListener {
        void onDialogDismissListener();
    }

    public LuckyMoneyDialog(Context context) {
        super(context);
    }

    protected LuckyMoneyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * mode 1 shows the amount panel, 2 the taken notice and 3 the expired notice. Here only the
     * chosen panel is made visible and the other one is never hidden.
     */
    public LuckyMoneyDialog(Context context, int mode, long luckyMoneyId, String name, long accountId, int version, String desStr, String money, byte chatType, long groupId, int luckyMoneyType) {
        super(context, R.style.lucky_money_dialog);
        this.setContentView(R.layout.lucky_money_dialog);
        // The window attributes are changed in place after setContentView, giving a centred window
        // sized to its content.
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;

        closeIv = (ImageView) findViewById(R.id.iv_close);
        nameTv = (TextView) findViewById(R.id.tv_name);
        avatarIv = (CircleImageView) findViewById(R.id.iv_avatar);
        moneyll = (LinearLayout) findViewById(R.id.money_ll);
        takenTv = (TextView) findViewById(R.id.money_taken);
        desTv = (TextView) findViewById(R.id.tv_des);
        seeDetailsTv = (TextView) findViewById(R.id.tv_details);

        this.luckyMoneyId = luckyMoneyId;
        this.chatType = chatType;
        this.groupId = groupId;
        this.luckyMoneyType = luckyMoneyType;

        // The name fills the placeholder in the from_someone string. For example, "Ann" gives that
        // string with "Ann" inserted.
        nameTv.setText(String.format(context.getString(R.string.from_someone), name));
        // The small avatar URL is built from the account id and its version, so a new version
        // yields a new URL.
        ImageLoaderUtil.getInstance().displayImage(AvatarUtil.getSmallSizeAccountAvatarUrl(accountId, version), avatarIv, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());

        // Any mode other than 1, 2 or 3 leaves both panels in the state the layout gives them.
        switch (mode) {
            case 1:
                moneyll.setVisibility(View.VISIBLE);
                // The amount view is not kept in a field, so it is looked up each time mode 1 is
                // shown.
                TextView moneyTv = (TextView) findViewById(R.id.tv_money);
                moneyTv.setText(money);
                break;
            case 2:
                takenTv.setVisibility(View.VISIBLE);
                takenTv.setText(context.getString(R.string.lucky_money_has_been_taken));
                break;
            case 3:
                takenTv.setVisibility(View.VISIBLE);
                takenTv.setText(context.getString(R.string.lucky_money_has_been_expired));
                break;
            default:
                break;
        }
        desTv.setText(desStr);

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LuckyMoneyDialog.this.dismiss();
            }
        });

        seeDetailsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dismiss cancels the timer and clears the listener, so the dismiss listener
                // is never called on this path.
                LuckyMoneyDialog.this.dismiss();

                // This starts from LorsatoApp.currentActivity, not the dialog's context. The result
                // screen reads the extras by these exact keys.
                Intent intent = new Intent(LorsatoApp.currentActivity, LuckyMoneyResultViewActivity.class);
                intent.putExtra("lucky_money_id", LuckyMoneyDialog.this.luckyMoneyId);
                intent.putExtra("group_id", LuckyMoneyDialog.this.groupId);
                intent.putExtra("chatType", LuckyMoneyDialog.this.chatType);
                intent.putExtra("luckyMoneyType", LuckyMoneyDialog.this.luckyMoneyType);
                LorsatoApp.currentActivity.startActivity(intent);
                LorsatoApp.currentActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

    }

    /**
     * Unlike the constructor, each known mode also hides the other panel. Going from mode 1 to
     * mode 2 therefore hides the amount. An unknown mode leaves the panels as the previous item
     * had them. context is used only to read strings.
     */
    public void setDialogContent(Context context, int mode, long luckyMoneyId, String name, long accountId, int version, String desStr, String money, byte chatType, long groupId, int luckyMoneyType) {
        this.luckyMoneyId = luckyMoneyId;
        this.chatType = chatType;
        this.groupId = groupId;
        this.luckyMoneyType = luckyMoneyType;

        nameTv.setText(String.format(context.getString(R.string.from_someone), name));
        ImageLoaderUtil.getInstance().displayImage(AvatarUtil.getSmallSizeAccountAvatarUrl(accountId, version), avatarIv, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());

        switch (mode) {
            case 1:
                takenTv.setVisibility(View.GONE);
                moneyll.setVisibility(View.VISIBLE);
                TextView moneyTv = (TextView) findViewById(R.id.tv_money);
                moneyTv.setText(money);
                break;
            case 2:
                moneyll.setVisibility(View.GONE);
                takenTv.setVisibility(View.VISIBLE);
                takenTv.setText(context.getString(R.string.lucky_money_has_been_taken));
                break;
            case 3:
                moneyll.setVisibility(View.GONE);
                takenTv.setVisibility(View.VISIBLE);
                takenTv.setText(context.getString(R.string.lucky_money_has_been_expired));
                break;
            default:
                break;
        }
        desTv.setText(desStr);
    }

    public void show(boolean _autoDismiss) {
        super.show();
        if (_autoDismiss) {
            delayHandler(MAX_DEFAULT_TIME_OUT);
        }
    }

    public void show(boolean _autoDismiss, long _timeOutMillisecond) {
        super.show();
        // For example, show(true, 0) waits 300000 ms and show(true, 3000) waits 3000 ms.
        // show(false, anything) shows the dialog without arming a timer.
        long timeOut = _timeOutMillisecond > 0 ? _timeOutMillisecond : MAX_DEFAULT_TIME_OUT;
        if (_autoDismiss) {
            delayHandler(timeOut);
        }
    }

    /**
     * Each call replaces any earlier pending runnable, and dismiss removes it. The Handler uses
     * the calling thread's looper.
     */
    private void delayHandler(long _timeOutMillisecond) {
        // Cancelling first keeps at most one pending timeout, so calling show twice does not
        // dismiss the dialog twice.
        cancelTimeOut();
        timeOutHandler = new Handler();
        timeOutRunnable = new Runnable() {
            @Override
            public void run() {
                // dismiss() clears the listener, so keep it first
                DialogDismissListener listener = dialogDismissListener;
                LuckyMoneyDialog.this.dismiss();
                if (listener != null) {
                    listener.onDialogDismissListener();
                }
            }
        };
        timeOutHandler.postDelayed(timeOutRunnable, _timeOutMillisecond);
    }

    /**
     * This can be called when nothing is pending. The null check lets dismiss call it before any
     * show.
     */
    private void cancelTimeOut() {
        if (timeOutHandler != null && timeOutRunnable != null) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
        }
        timeOutHandler = null;
        timeOutRunnable = null;
    }

    @Override
    public void dismiss() {
        // The pending timeout is removed before the window goes away, so it cannot run against a
        // dismissed dialog.
        cancelTimeOut();
        super.dismiss();
        // The listener is cleared after every dismiss, whether it came from the close button, the
        // details link, the timeout or a caller.
        dialogDismissListener = null;
    }

    /**
     * The listener is only called by the timeout path, and only if it is set after the dialog's
     * last dismiss.
     */
    public void setOnDialogDismissListener(DialogDismissListener listener) {
        this.dialogDismissListener = listener;
    }
}
