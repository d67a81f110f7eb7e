/*
 * Caches one list row. The row is inflated once and tagged with its holder, and later adapter
 * calls that pass the recycled view get the same holder back from that tag. Each child view is
 * looked up only once per id and then kept in a SparseArray. Setters return the holder, so calls
 * can be chained. The image setters that take a size force the view's layout params to that square
 * before loading.
 */
package com.lorsato.w.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * CommonAdapter 的行缓存：保存行视图并按 id 缓存其中的子视图。
 * 带 size 的图片方法把图片视图设为 size×size 像素。
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private int mPosition;

    private ViewHolder(Context _context, ViewGroup _parent, int _layoutId, int _position) {
        mPosition = _position;
        mConvertView = LayoutInflater.from(_context).inflate(_layoutId, _parent, false);
        // The tag is how get finds this holder again when the adapter passes the row back as
        // convertView.
        mConvertView.setTag(this);
    }

    /** 复用 convertView 中的 ViewHolder，没有则新建 */
    public static ViewHolder get(Context _context, View _convertView, ViewGroup _parent, int _layoutId,
                                 int _position) {
        if (_convertView == null) {
            return new ViewHolder(_context, _parent, _layoutId, _position);
        }
        // Expects a recycled view built by this class, since its tag is cast straight to
        // ViewHolder.
        ViewHolder holder = (ViewHolder) _convertView.getTag();
        // The position is refreshed on every reuse, because a recycled row can show a different
        // item.
        holder.mPosition = _position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int _viewId) {
        View view = mViews.get(_viewId);
        if (view == null) {
            // An id that is not found stores null, so a later call searches the row again.
            view = mConvertView.findViewById(_viewId);
            mViews.put(_viewId, view);
        }
        return view;
    }

    public ViewHolder setText(int _viewId, String _text) {
        ((TextView) getView(_viewId)).setText(_text);
        return this;
    }

    public ViewHolder setImageResource(int _viewId, int _drawableId, int _size) {
        ImageView view = sizedImageView(_viewId, _size);
        view.setImageResource(_drawableId);
        return this;
    }

    public ViewHolder setImageBitmap(int _viewId, Bitmap _bitmap) {
        ((ImageView) getView(_viewId)).setImageBitmap(_bitmap);
        return this;
    }

    /** 加载本地图片文件 */
    public ViewHolder setImageByUrl(int _viewId, String _path, int _size) {
        ImageView view = sizedImageView(_viewId, _size);
        // Wraps the path in the file scheme, so the loader reads the image from local storage.
        ImageLoaderUtil.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(_path), view,
                ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRounded());
        return this;
    }

    private ImageView sizedImageView(int _viewId, int _size) {
        ImageView view = (ImageView) getView(_viewId);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Layout params are written only when the size differs, which avoids a layout request on
        // every bind. Null params are left alone.
        if (lp != null && (lp.width != _size || lp.height != _size)) {
            lp.width = _size;
            lp.height = _size;
            view.setLayoutParams(lp);
        }
        return view;
    }
}
