/*
 * `ImageView` whose display matrix is managed by `PhotoViewAttacher`. Every change of image or
 * size is passed on to the attacher through `update`. Scale types are redirected to the attacher
 * once it exists.
 */
package com.lorsato.w.scaleimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的图片：双击放大/还原、双指缩放、放大后拖动，单击回调 OnPhotoTapListener。
 * 缩放由 PhotoViewAttacher 以矩阵完成，setScaleType 设定的是未缩放时的显示方式。
 */
public class PhotoView extends ImageView {

    private final PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The `ImageView` constructor can call this before `mAttacher` is assigned, for example
        // when the layout sets a scale type; that call goes straight to the superclass.
        if (mAttacher == null) {
            super.setScaleType(scaleType);
        } else {
            // Later calls only record the base scale type with the attacher and do not change the
            // view's own scale type.
            mAttacher.setBaseScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The same null check applies here, because the superclass constructor can set an image
        // from layout attributes before the attacher exists.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // There is no null check here because size changes only occur after construction has
        // finished, when `mAttacher` is always set.
        mAttacher.update();
    }
}
