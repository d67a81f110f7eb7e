/*
 * Base list adapter that keeps the caller's list and leaves row binding to subclasses. getView
 * gets a ViewHolder from ViewHolder.get for mItemLayoutId, passes it to convert with the item and
 * position, and returns that holder's view. A subclass only implements convert.
 */
package com.lorsato.w.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorsato.w.utils.ViewHolder;

import java.util.List;

/**
 * 通用列表适配器：按 itemLayoutId 生成行，由子类在 convert 中通过 ViewHolder 绑定数据。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected Context mContext;
    /**
     * The caller's list reference is kept, so changes made to it appear once notifyDataSetChanged
     * is called.
     */
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter(Context _context, List<T> _datas, int _itemLayoutId) {
        mContext = _context;
        mInflater = LayoutInflater.from(_context);
        mDatas = _datas;
        mItemLayoutId = _itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    /**
     * Called for every row shown, including recycled ones, so it must set every view it uses.
     */
    public abstract void convert(ViewHolder helper, T item, int position);
}
