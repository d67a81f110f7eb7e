/*
 * Fills each cell of a three-column picture grid. An empty item shows a camera icon, and any other
 * item loads the image found under the directory path. Images whose file URI is in the picker
 * activity's selection get a checked mark and a pale overlay. setOnImageSelected has to run before
 * any cell is bound, because convert reads the selection from that activity.
 */
package com.lorsato.w.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.lorsato.w.R;
import com.lorsato.w.activity.SelectPictureActivity;
import com.lorsato.w.utils.ViewHolder;

import java.util.List;

/**
 * grid view适配器
 */

public class GridViewImageAdapter extends CommonAdapter<String> {

    private String mDirPath;
    private SelectPictureActivity mSelectPictureActivity;
    private int ivSize = 0;
    private DisplayMetrics metrics;

    public GridViewImageAdapter(Context context, List<String> mDatas, int itemLayoutId, String dirPath) {
        super(context, mDatas, itemLayoutId);
        mDirPath = dirPath;

        metrics = context.getResources().getDisplayMetrics();
        // Cell edge in pixels is the screen width less 20 pixels, split over three columns; a
        // 1080-pixel screen gives (1080 - 20) / 3 = 353.
        ivSize = (metrics.widthPixels - 20) / 3;
    }

    @Override
    public void convert(final ViewHolder helper, final String item, final int position) {
        // Every bind first resets to the placeholder at CENTER with no check mark and no filter,
        // so a recycled cell keeps nothing from the item it showed before.
        helper.setImageResource(R.id.iv_item_image, R.drawable.picturebg, ivSize);
        ImageView mImageView = (ImageView) helper.getView(R.id.iv_item_image);
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
        helper.setImageBitmap(R.id.iv_select_image, null);
        if (item == null || "".equals(item)) {
            helper.setImageResource(R.id.iv_item_image, R.drawable.camrea, ivSize);
        } else {
            helper.setImageByUrl(R.id.iv_item_image, mDirPath + "/" + item, ivSize);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        mImageView = (ImageView) helper.getView(R.id.iv_item_image);
        mImageView.setColorFilter(null);
        if (mSelectPictureActivity.getSelectImages().contains(Uri.parse("file://" + mDirPath + "/" + item))) {

            ((ImageView) helper.getView(R.id.iv_select_image)).setImageResource(R.drawable.checkbox_checked);
            // #66FFFFFF is white at alpha 0x66, a translucent white wash over a selected picture.
            mImageView.setColorFilter(Color.parseColor("#66FFFFFF"));
        }
    }

    /**
     * 图片选择回调
     */
    public interface OnImageSelected {
        void setSelectedImageCount();
    }

    /**
     * The listener is cast to the picker activity, so only that activity can be passed; any other
     * implementation throws ClassCastException here.
     */
    public void setOnImageSelected(OnImageSelected _mImageSelected) {
        this.mSelectPictureActivity = (SelectPictureActivity) _mImageSelected;
    }
}
