/*
 * Supplies full-screen pages for an image viewer pager, one page per model in the list.
 * instantiateItem builds each page fresh. GIF items become a GifImageView that is given the
 * resolved URI directly. Other items become a zoomable PhotoView filled through the shared image
 * loader. A tap on either kind closes the hosting activity, a long press goes to the optional
 * listener set with setOnPhotoView, and destroyItem removes the page view again.
 */
package com.lorsato.w.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsato.w.model.ChatImgForPhotoViewPagerModel;
import com.lorsato.w.scaleimageview.PhotoView;
import com.lorsato.w.scaleimageview.PhotoViewAttacher;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * 大图浏览适配器
 */

public class PhotoPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Held by reference and read by position on each call, so after changing this list the pager
     * needs notifyDataSetChanged to see it.
     */
    private ArrayList<ChatImgForPhotoViewPagerModel> data;
    private IOnPhotoView onPhotoView;

    public PhotoPagerAdapter(Context _context, ArrayList<ChatImgForPhotoViewPagerModel> _data) {
        this.context = _context;
        this.data = _data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the view that instantiateItem returned, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ChatImgForPhotoViewPagerModel obj = data.get(position);
        // GIF pages bypass the image loader; the GIF view decodes the URI itself.
        if (obj.isGif()) {
            GifImageView mGiff = new GifImageView(context);
            mGiff.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mGiff.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            container.addView(mGiff);
            mGiff.setOnClickListener(new View.OnClickListener() {

                // The context has to be an Activity; a tap anywhere on the page closes the viewer.
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });
            mGiff.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (onPhotoView != null) {
                        onPhotoView.onPhotoLongClick();
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            mGiff.setImageURI(Uri.parse(Common.getImageUrl(obj.getUriStr())));
            return mGiff;
        } else {
            PhotoView photoView = new PhotoView(context);
            photoView.setBackgroundColor(Color.BLACK);
            // Items flagged for full screen are scaled up or down to fit the page; others are only
            // shrunk when larger than the page, never enlarged.
            photoView.setScaleType(obj.isNeedFullScreen() ? ImageView.ScaleType.FIT_CENTER
                    : ImageView.ScaleType.CENTER_INSIDE);
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(photoView);

            // PhotoView's own tap callback is used rather than a click listener; tapping the
            // picture closes the viewer just as on a GIF page.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap() {
                    ((Activity) context).finish();
                }
            });

            photoView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (onPhotoView != null) {
                        onPhotoView.onPhotoLongClick();
                    }
                    return false;
                }
            });
            String uri = Common.getImageUrl(obj.getUriStr());
            ImageLoaderUtil.getInstance().displayImage(uri, photoView,
                    ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRounded());
            return photoView;
        }
    }

    /**
     * Removes exactly the view that instantiateItem added and returned for this position.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
    }

    public interface IOnPhotoView {
        void onPhotoLongClick();
    }

    /**
     * May stay null; both long-press handlers check it before calling.
     */
    public void setOnPhotoView(IOnPhotoView _onPhotoView) {
        this.onPhotoView = _onPhotoView;
    }

}
