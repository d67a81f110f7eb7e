/*
 * Builds one Dialog whose whole view tree is made in code at construction, with every part hidden.
 * Each setter fills in and reveals one part, so the dialog shows only what the caller asked for.
 * Parts stack top to bottom as image with text, title, message, input box, character count and
 * button row, with a close cross laid over the top right. show() opens the dialog and, if the
 * input box is visible, focuses it and notifies an optional handler.
 */
package com.lorsato.w.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsato.w.R;

/**
 * 通用提示对话框：标题、内容、可选输入框、确定/取消按钮。
 * The setters return the dialog so calls chain; show() puts it over the calling screen. Either
 * button dismisses the dialog first and then runs its callback (a null callback only dismisses).
 * The views are built in code.
 */
public class CommonDialog {

    /** 按钮回调 */
    public interface OnClickCallback {
        void onClick();
    }

    /**
     * Created once per CommonDialog; setters work before or after show, since they only change
     * views this dialog already holds.
     */
    private Dialog mDialog;
    private Context mContext;
    /**
     * Screen density, cached so dp() can turn dp sizes into pixels.
     */
    private float mDensity;

    private ImageView mCloseView;
    private LinearLayout mImageLayout;
    private ImageView mImageView;
    private TextView mImageTextView;
    private TextView mTitleView;
    private TextView mMessageView;
    private EditText mEditView;
    private TextView mCountView;
    private LinearLayout mButtonsLayout;
    private Button mNegativeView;
    private Button mPositiveView;

    private OnClickCallback mCloseCallback;
    /**
     * Read only in show(); while it is null no message is sent.
     */
    private Handler mRemarkHandler;

    public CommonDialog(Context _context) {
        mContext = _context;
        mDensity = _context.getResources().getDisplayMetrics().density;
        mDialog = new Dialog(_context);
        // A window feature must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(buildContentView());
        Window window = mDialog.getWindow();
        if (window != null) {
            // A transparent window background lets only the rounded white body be drawn, so its
            // corners show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width is 85% of the screen, e.g. 1080 px gives 918 px; height wraps the content.
            window.setLayout((int) (_context.getResources().getDisplayMetrics().widthPixels * 0.85),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private int dp(float _dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 2.75, dp(6) is 16.5 +
        // 0.5 = 17 px.
        return (int) (_dp * mDensity + 0.5f);
    }

    private View buildContentView() {
        // A FrameLayout root lets the close cross sit on top of the body instead of taking a row
        // in it.
        FrameLayout root = new FrameLayout(mContext);
        LinearLayout body = new LinearLayout(mContext);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(20), dp(20), dp(20), dp(12));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(6));
        body.setBackgroundDrawable(bg);
        root.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mImageLayout = new LinearLayout(mContext);
        mImageLayout.setOrientation(LinearLayout.VERTICAL);
        mImageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // GONE rather than INVISIBLE, so hidden parts take no space until a setter reveals them.
        mImageLayout.setVisibility(View.GONE);
        mImageView = new ImageView(mContext);
        mImageLayout.addView(mImageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mImageTextView = newText(16, Color.parseColor("#333333"));
        mImageTextView.setGravity(Gravity.CENTER);
        mImageLayout.addView(mImageTextView);
        body.addView(mImageLayout, matchWrap(0));

        mTitleView = newText(18, Color.parseColor("#222222"));
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setVisibility(View.GONE);
        body.addView(mTitleView, matchWrap(0));

        mMessageView = newText(15, Color.parseColor("#444444"));
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setVisibility(View.GONE);
        body.addView(mMessageView, matchWrap(10));

        mEditView = new EditText(mContext);
        mEditView.setTextSize(15);
        mEditView.setVisibility(View.GONE);
        body.addView(mEditView, matchWrap(10));

        mCountView = newText(12, Color.GRAY);
        mCountView.setGravity(Gravity.RIGHT);
        mCountView.setVisibility(View.GONE);
        body.addView(mCountView, matchWrap(0));

        mButtonsLayout = new LinearLayout(mContext);
        mButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row stays hidden until setButton reveals it together with its first button.
        mButtonsLayout.setVisibility(View.GONE);
        mNegativeView = new Button(mContext);
        mNegativeView.setVisibility(View.GONE);
        mPositiveView = new Button(mContext);
        mPositiveView.setTextColor(Color.parseColor("#1E88E5"));
        mPositiveView.setVisibility(View.GONE);
        // Both buttons have width 0 and weight 1. Two visible buttons split the row evenly, and a
        // lone one fills it because a GONE child takes no share.
        mButtonsLayout.addView(mNegativeView, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mButtonsLayout.addView(mPositiveView, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        body.addView(mButtonsLayout, matchWrap(16));

        // 右上角关闭按钮，默认隐藏
        mCloseView = new ImageView(mContext);
        // The stroke width is in pixels, so it is converted from dp first.
        mCloseView.setImageDrawable(new CloseDrawable(dp(2)));
        mCloseView.setPadding(dp(8), dp(8), dp(8), dp(8));
        mCloseView.setVisibility(View.GONE);
        mCloseView.setContentDescription(mContext.getString(R.string.close));
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, so the callback can open another
                // dialog.
                mDialog.dismiss();
                if (mCloseCallback != null) {
                    mCloseCallback.onClick();
                }
            }
        });
        // A 36 dp square minus 8 dp padding on each side leaves a 20 dp cross.
        root.addView(mCloseView, new FrameLayout.LayoutParams(dp(36), dp(36), Gravity.TOP | Gravity.RIGHT));
        return root;
    }

    private TextView newText(int _sp, int _color) {
        TextView tv = new TextView(mContext);
        tv.setTextSize(_sp);
        tv.setTextColor(_color);
        return tv;
    }

    /**
     * Full width and wrap height, with a top margin given in dp and converted to pixels here.
     */
    private LinearLayout.LayoutParams matchWrap(int _topMarginDp) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(_topMarginDp);
        return lp;
    }

    public CommonDialog setTitle(String _title) {
        mTitleView.setText(_title);
        mTitleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setMessage(String _message) {
        mMessageView.setText(_message);
        mMessageView.setVisibility(View.VISIBLE);
        return this;
    }

    /** 图片加文字（显示在标题上方） */
    public CommonDialog setImageDrawableAndText(int _drawableId, int _textId) {
        // Both arguments are resource IDs; setText with an int loads the string resource.
        mImageView.setImageResource(_drawableId);
        mImageTextView.setText(_textId);
        mImageLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setPositiveButton(String _text, OnClickCallback _callback) {
        setButton(mPositiveView, _text, _callback);
        return this;
    }

    public CommonDialog setNegativeButton(String _text, OnClickCallback _callback) {
        setButton(mNegativeView, _text, _callback);
        return this;
    }

    /**
     * Calling again on the same button replaces its text and listener; the other button is
     * untouched.
     */
    private void setButton(Button _button, String _text, final OnClickCallback _callback) {
        _button.setText(_text);
        _button.setVisibility(View.VISIBLE);
        mButtonsLayout.setVisibility(View.VISIBLE);
        _button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (_callback != null) {
                    _callback.onClick();
                }
            }
        });
    }

    /** 显示右上角关闭按钮，点击后关闭对话框再回调（可为null） */
    public CommonDialog setClose(OnClickCallback _callback) {
        mCloseCallback = _callback;
        mCloseView.setVisibility(View.VISIBLE);
        return this;
    }

    /** 点击返回键或对话框外部是否关闭 */
    public CommonDialog setCancel(boolean _cancel) {
        // Both come from one flag, so the back key and outside touches always behave alike.
        mDialog.setCancelable(_cancel);
        mDialog.setCanceledOnTouchOutside(_cancel);
        return this;
    }

    public CommonDialog setCancelable(boolean _cancelable) {
        return setCancel(_cancelable);
    }

    /** 显示输入框 */
    public CommonDialog setEditable(boolean _editable) {
        mEditView.setVisibility(_editable ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonDialog setHint(String _hint) {
        mEditView.setHint(_hint);
        // Setting a hint also reveals the input box, so setEditable(true) is not needed with it.
        mEditView.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setText(String _text) {
        mEditView.setText(_text);
        // Puts the cursor after the last character, e.g. at index 3 after "abc".
        mEditView.setSelection(mEditView.getText().length());
        mEditView.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setInputType(int _inputType) {
        // Unlike the other input setters, this one does not reveal the box.
        mEditView.setInputType(_inputType);
        return this;
    }

    /** 输入框左侧图标 */
    public CommonDialog setEditDrable(int _drawableId) {
        // The first argument is the left drawable; 0 for the others means nothing there.
        mEditView.setCompoundDrawablesWithIntrinsicBounds(_drawableId, 0, 0, 0);
        return this;
    }

    public CommonDialog isPassword(boolean _isPassword) {
        // The whole input type is replaced, so whichever of isPassword and setInputType runs last
        // wins.
        mEditView.setInputType(_isPassword
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        return this;
    }

    /** 在输入框下方显示已输入的字数 */
    public CommonDialog setEditCountable(boolean _countable) {
        // Turning counting on also reveals the input box.
        mCountView.setVisibility(_countable ? View.VISIBLE : View.GONE);
        mEditView.setVisibility(View.VISIBLE);
        if (_countable) {
            // The count starts at the current text length, e.g. 5 after setText("hello"), and each
            // edit resets it to the new length.
            mCountView.setText(String.valueOf(mEditView.getText().length()));
            // Each call with true attaches another watcher; earlier ones stay attached and write
            // the same length.
            mEditView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mCountView.setText(String.valueOf(s.length()));
                }
            });
        }
        return this;
    }

    /** 验证信息：预填到输入框 */
    public CommonDialog setRemarkMessage(String _remark) {
        // A null remark becomes an empty string, so the box is cleared rather than handed null.
        return setText(_remark == null ? "" : _remark);
    }

    /** show()之后把输入框以 what=0、obj=EditText 的消息交给该Handler（用于弹出键盘） */
    public CommonDialog setRemarkMessageHandler(Handler _handler) {
        mRemarkHandler = _handler;
        return this;
    }

    /**
     * Reads the box at call time. Button callbacks run after dismiss but can still read the typed
     * text here, because the views are kept. getRemarkContent returns the same text.
     */
    public String getContent() {
        return mEditView.getText().toString();
    }

    public String getRemarkContent() {
        return mEditView.getText().toString();
    }

    public void show() {
        mDialog.show();
        // Visibility is checked at show time, so input setters must be called before show for the
        // focus and handler message to happen.
        if (mEditView.getVisibility() == View.VISIBLE) {
            mEditView.requestFocus();
            if (mRemarkHandler != null) {
                // The message goes through the handler's queue and is handled on its thread, not
                // inside this call.
                mRemarkHandler.obtainMessage(0, mEditView).sendToTarget();
            }
        }
    }

    /** 关闭按钮的叉号 */
    private static class CloseDrawable extends Drawable {
        /**
         * Draws a cross as two diagonal lines from corner to corner of the drawable's bounds.
         */
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CloseDrawable(int _stroke) {
            mPaint.setColor(Color.GRAY);
            mPaint.setStrokeWidth(_stroke);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            canvas.drawLine(b.left, b.top, b.right, b.bottom, mPaint);
            canvas.drawLine(b.right, b.top, b.left, b.bottom, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because only the lines are painted and the rest of the bounds stays
            // clear.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
