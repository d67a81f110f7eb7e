/*
 * Adds pinch, double-tap and drag zoom to an ImageView. The image is drawn through a fitting base
 * matrix followed by a user zoom-and-pan matrix. onTouch passes each event to the scale detector
 * and then to the gesture detector. Their callbacks edit mSuppMatrix, and every edit ends in
 * checkAndDisplayMatrix, which clamps the pan and sets the combined matrix on the view. update()
 * must run once the drawable and the view size are known, because nothing else fills mBaseMatrix.
 */
package com.lorsato.w.scaleimageview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给 ImageView 加上缩放手势：底层矩阵按基础缩放方式（FIT_CENTER / CENTER_INSIDE）放置图片，
 * 叠加的缩放矩阵处理双击、双指缩放和拖动；单击回调 OnPhotoTapListener，长按转给视图的长按监听。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    /** 单击图片的回调 */
    public interface OnPhotoTapListener {
        void onPhotoTap();
    }

    /**
     * Bounds for getScale(), measured against the fitted image: 1.0 is the fitted size, pinching
     * stays within 1.0 to 3.0, and a double tap toggles between 1.0 and 2.0.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;
    private static final long ZOOM_DURATION = 200;

    private final ImageView mImageView;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    /**
     * mBaseMatrix places the drawable in the view, mSuppMatrix holds the user's zoom and pan, and
     * mDrawMatrix is their product given to the view; mMatrixValues and mDisplayRect are reused so
     * no objects are allocated per touch event or animation frame.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    private final RectF mDisplayRect = new RectF();
    private ImageView.ScaleType mBaseScaleType = ImageView.ScaleType.FIT_CENTER;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView _imageView) {
        mImageView = _imageView;
        // MATRIX is required, otherwise the view ignores setImageMatrix.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setOnTouchListener(this);
        mGestureDetector = new GestureDetector(_imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only after the double-tap timeout, so a double tap never also counts
                // as a single tap; with no listener the tap is not consumed.
                if (mPhotoTapListener != null) {
                    mPhotoTapListener.onPhotoTap();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Example: at scale 1.0 or 1.5 the target is 2.0, while at 2.0 or 2.7 it goes back
                // to 1.0, so MAX_SCALE is reached only by pinching.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                mImageView.post(new AnimatedZoom(getScale(), target, e.getX(), e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mImageView.performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Skipped while two fingers are scaling, so a pinch does not also pan the image.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, so
                // negating them makes the image follow the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                boolean atEdge = checkAndDisplayMatrix();
                // 图片左右已到边时让 ViewPager 翻页
                ViewParent parent = mImageView.getParent();
                // Releases the hold set on ACTION_DOWN only when the image touches its left or
                // right edge, so a paging parent can take over the swipe.
                if (parent != null && atEdge) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(_imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Scaling goes ahead only when the step moves toward the allowed range (below MAX
                // or shrinking, and above MIN or growing); at 1.0 with factor 0.9 nothing happens.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    // Clamps the step so the result stays within the bounds: at 2.8 with factor
                    // 1.2 the factor becomes 3/2.8 ≈ 1.071, ending exactly at 3.0.
                    factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
                    mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener _listener) {
        mPhotoTapListener = _listener;
    }

    /** 未缩放时图片的放置方式，仅支持 FIT_CENTER 与 CENTER_INSIDE（其他按 FIT_CENTER） */
    public void setBaseScaleType(ImageView.ScaleType _scaleType) {
        mBaseScaleType = _scaleType;
        update();
    }

    /** 图片或视图大小变化后重新放置并还原缩放 */
    public void update() {
        // Any current zoom and pan is thrown away, so calling this resets what the user sees.
        mSuppMatrix.reset();
        Drawable drawable = mImageView.getDrawable();
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        mBaseMatrix.reset();
        // Before layout the width or height is 0, and some drawables report no intrinsic size; in
        // those cases the base matrix stays the identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            // The smaller ratio fits the whole image. Example: a 1080×1920 view and a 540×540
            // drawable give min(2.0, 3.56) = 2.0, drawn at 1080×1080 with offset (0, 420). With
            // CENTER_INSIDE the scale is capped at 1.0, so the image stays 540×540 at offset (270,
            // 690).
            float scale = Math.min(viewWidth / dw, viewHeight / dh);
            if (mBaseScaleType == ImageView.ScaleType.CENTER_INSIDE) {
                scale = Math.min(1f, scale);
            }
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
        }
        checkAndDisplayMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mImageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                // Stops the parent from intercepting the gesture from its start; onScroll hands it
                // back at the horizontal edges.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // The scale detector runs first so that isInProgress() is current when the gesture
        // detector calls onScroll for the same event.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private int getImageViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // Reads only the X scale of mSuppMatrix; zoom is always uniform, so this is the zoom
        // relative to the fitted base.
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /**
     * 把图片限制在视图内（比视图小的一边居中），显示矩阵；返回图片左右是否已到边。
     */
    private boolean checkAndDisplayMatrix() {
        boolean atEdge = true;
        Drawable drawable = mImageView.getDrawable();
        if (drawable != null) {
            // The base matrix is applied first and the user matrix after it, so the user's zoom
            // and pan work in view coordinates.
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            RectF rect = mDisplayRect;
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mDrawMatrix.mapRect(rect);
            int viewWidth = getImageViewWidth();
            int viewHeight = getImageViewHeight();
            float dx = 0;
            float dy = 0;
            // On each axis, a side smaller than the view is centred; otherwise a gap at one side
            // is closed by moving that side to the border.
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2f - rect.left;
            } else if (rect.left >= 0) {
                dx = -rect.left;
            } else if (rect.right <= viewWidth) {
                dx = viewWidth - rect.right;
            } else {
                atEdge = false;
            }
            // The correction goes into mSuppMatrix so it carries into the next gesture, and into
            // mDrawMatrix so this frame already shows it.
            mSuppMatrix.postTranslate(dx, dy);
            mDrawMatrix.postTranslate(dx, dy);
        } else {
            mDrawMatrix.reset();
        }
        mImageView.setImageMatrix(mDrawMatrix);
        return atEdge;
    }

    /** 双击时在 ZOOM_DURATION 内从当前比例平滑缩放到目标比例 */
    private class AnimatedZoom implements Runnable {
        private final float mFromScale;
        private final float mToScale;
        private final float mFocusX;
        private final float mFocusY;
        /**
         * Captured when the runnable is created, so any delay before the first frame counts
         * against ZOOM_DURATION.
         */
        private final long mStartTime;

        AnimatedZoom(float _fromScale, float _toScale, float _focusX, float _focusY) {
            mFromScale = _fromScale;
            mToScale = _toScale;
            mFocusX = _focusX;
            mFocusY = _focusY;
            mStartTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            // t is the fraction of the duration that has passed, capped at 1 so the last frame
            // lands exactly on mToScale.
            float t = Math.min(1f, (System.currentTimeMillis() - mStartTime) / (float) ZOOM_DURATION);
            float scale = mFromScale + (mToScale - mFromScale) * t;
            // Dividing by the current scale turns the target scale into a step, so each frame
            // reaches its target whatever earlier frames did. Example: zooming from 1.0 to 2.0, at
            // 100 ms the target is 1.5, and if the scale is 1.3 the step is about 1.154.
            float factor = scale / getScale();
            mSuppMatrix.postScale(factor, factor, mFocusX, mFocusY);
            checkAndDisplayMatrix();
            // Reschedules itself until t reaches 1: through SDK16.postOnAnimation on API 16 and
            // later, otherwise after 16 ms.
            if (t < 1f) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    SDK16.postOnAnimation(mImageView, this);
                } else {
                    mImageView.postDelayed(this, 16);
                }
            }
        }
    }
}
