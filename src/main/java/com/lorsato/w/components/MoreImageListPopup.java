/*
 * Shows a popup list of image folders. Each row has a check mark for the selected folder, the
 * folder name, a thumbnail of its first image and its image count. initViews builds the list from
 * the given models, keeping only folders that hold images. initEvents passes a tapped folder to
 * the OnImageDirSelected callback and records its row as selected. selectDirIdx is an index into
 * the filtered list and starts at 0.
 */
package com.lorsato.w.components;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorsato.w.R;
import com.lorsato.w.adapter.CommonAdapter;
import com.lorsato.w.model.ImageListModel;
import com.lorsato.w.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MoreImageListPopup extends BasePopupWindowForListView<ImageListModel> {

    private ListView mListDir;
    private OnImageDirSelected mImageDirSelected;
    private int selectDirIdx = 0;
    private DisplayMetrics metrics;

    public MoreImageListPopup(int width, int height, List<ImageListModel> datas, View convertView) {
        super(convertView, width, height, true, datas);
        // metrics comes from the mContext set by the base constructor and sizes the row
        // thumbnails.
        metrics = mContext.getResources().getDisplayMetrics();
    }

    public MoreImageListPopup(Context context) {
        super(context);
    }

    @Override
    protected void beforeInitWeNeedSomeParams(Object... params) {
    }

    @Override
    public void initViews(List<ImageListModel> mDatas) {
        // A null list gives an empty popup. For example, folders with counts 3, 0 and 5 become two
        // rows, at positions 0 and 1.
        List<ImageListModel> imgModelDataStore = new ArrayList<ImageListModel>(0);
        if (mDatas != null) {
            for (ImageListModel imageListModel : mDatas) {
                if (imageListModel.getCount() > 0) imgModelDataStore.add(imageListModel);
            }
        }
        mListDir = (ListView) findViewById(R.id.lv_floders);
        mListDir.setAdapter(new CommonAdapter<ImageListModel>(mContext, imgModelDataStore,
                R.layout.select_image_more_item) {

            @Override
            public void convert(ViewHolder helper, ImageListModel item, int position) {
                // position is the row in the filtered list, which is the same index that
                // selectDirIdx stores.
                if (selectDirIdx == position) helper.getView(R.id.iv_checked).setVisibility(View.VISIBLE);
                else helper.getView(R.id.iv_checked).setVisibility(View.GONE);

                helper.setText(R.id.tv_dir_name, item.getName());
                // The thumbnail is a sixth of the screen width. For example, 1080 px gives 180 px.
                helper.setImageByUrl(R.id.iv_image, item.getFirstImagePath(), metrics.widthPixels / 6);
                helper.setText(R.id.tv_count, "(" + item.getCount() + ")");
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
        this.mImageDirSelected = mImageDirSelected;
    }

    @Override
    public void initEvents() {
        mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected row only changes when a callback is set. Without one, a tap does
                // nothing.
                if (mImageDirSelected != null) {
                    mImageDirSelected.onSelectedHandler((ImageListModel) parent.getItemAtPosition(position));
                    selectDirIdx = position;
                }
            }
        });
    }

    @Override
    public void init() {
    }

    public interface OnImageDirSelected {
        void onSelectedHandler(ImageListModel folder);
    }
}
