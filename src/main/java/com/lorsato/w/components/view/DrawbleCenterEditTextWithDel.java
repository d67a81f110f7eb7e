/*
 * Edit field with the delete behavior of EditTextWithDel whose hint starts with a search icon.
 * init puts the literal text "search" in front of the current hint and draws the search drawable
 * over those six characters.
 */
package com.lorsato.w.components.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.lorsato.w.R;

public class DrawbleCenterEditTextWithDel extends EditTextWithDel {

    public DrawbleCenterEditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        init();
    }

    public DrawbleCenterEditTextWithDel(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    public DrawbleCenterEditTextWithDel(Context context) {
        super(context);
        init();
    }

    /**
     * Each constructor calls this after super, so a hint set through XML attributes is already in
     * place.
     */
    private void init(){
        Drawable drawable = getResources().getDrawable(R.drawable.search);
        // ImageSpan needs bounds to size the icon; the intrinsic size is used.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        SpannableString spannable = new SpannableString("search" + getHint());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        // Characters 0 to 6 are exactly "search", so the icon replaces that word and the hint text
        // follows it.
        spannable.setSpan(span, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setHint(spannable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


}
