/*
 * Text field that shows a drawn clear button in its right compound-drawable slot only while it
 * holds text, and clears the text when that button is tapped. A text watcher re-evaluates the slot
 * after every edit. The touch handler first checks that the slot still holds this exact button
 * before treating a tap as a clear.
 */
package com.lorsato.w.components.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有文字时右侧显示清除按钮，点击清空文字。
 */
public class EditTextWithDel extends EditText {

    /**
     * One instance is shared by setDrawable and onTouchEvent; the touch check compares by
     * identity, so this must be the same object placed in the slot.
     */
    private Drawable mDelDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 18dp rounded to pixels; at density 2 this is 36.5, truncated to 36.
        int size = (int) (18 * getResources().getDisplayMetrics().density + 0.5f);
        mDelDrawable = new DelDrawable();
        // setCompoundDrawables uses the drawable's bounds as given, so they must be set before the
        // drawable is placed.
        mDelDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs after setText("") from the clear tap, which hides the button again.
                setDrawable();
            }
        });
        // Sets the initial state for any text that is already present.
        setDrawable();
    }

    /** 有文字时显示清除按钮，否则隐藏；左侧图标保持不变 */
    private void setDrawable() {
        Drawable[] drawables = getCompoundDrawables();
        // Slots are left, top, right, bottom; only the right one changes.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? mDelDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mDelDrawable) {
            // 触点落在右侧清除按钮区域（含右内边距）时清空
            int left = getWidth() - getPaddingRight() - mDelDrawable.getBounds().width();
            if (event.getX() >= left && event.getX() <= getWidth()) {
                setText("");
                // Consuming the up event keeps the base class from also handling it as a normal
                // tap.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** 清除按钮：灰色圆形中的白色叉号 */
    private static class DelDrawable extends Drawable {
        private static final int CIRCLE_COLOR = Color.parseColor("#BBBBBB");
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // The circle fills the shorter side of the bounds; the cross arms reach r/2.2 from the
            // center and are r/4 thick.
            float r = Math.min(b.width(), b.height()) / 2f;
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(CIRCLE_COLOR);
            canvas.drawCircle(cx, cy, r, mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(r / 4f);
            float d = r / 2.2f;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, mPaint);
            canvas.drawLine(cx + d, cy - d, cx - d, cy + d, mPaint);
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
            // Translucent because the corners outside the circle stay transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
