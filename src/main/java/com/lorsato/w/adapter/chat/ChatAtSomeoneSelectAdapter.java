/*
 * Lists group members with one checkbox each for choosing whom to mention. A checkbox tap writes
 * the new state into the model at that row's position and calls
 * ICheckSelectContactsStatus.onSelectContacts. The parent list is captured on the first getView,
 * so updateCheckedForItemUI can set a visible row's checkbox directly without redrawing the list.
 */
package com.lorsato.w.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorsato.w.R;
import com.lorsato.w.activity.interfaces.ICheckSelectContactsStatus;
import com.lorsato.w.model.AtSomeoneSelectModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 群聊@某人：群成员选择适配器
 */
public class ChatAtSomeoneSelectAdapter extends BaseAdapter {
    private List<AtSomeoneSelectModel> datas;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;
    private ICheckSelectContactsStatus iSelectContactsStatus;
    /**
     * The first AbsListView parent seen in getView. It stays null until a row has been drawn, and
     * until then updateCheckedForItemUI does nothing.
     */
    private AbsListView absLv;

    public ChatAtSomeoneSelectAdapter(Context _context, List<AtSomeoneSelectModel> _datas, ICheckSelectContactsStatus _iSelectContactsStatus) {
        datas = _datas;
        mInflater = LayoutInflater.from(_context);
        options = ImageLoaderUtil.getAvatarDisplayImageOptions();
        iSelectContactsStatus = _iSelectContactsStatus;
    }

    /** 替换数据并刷新 */
    public void addAll(List<AtSomeoneSelectModel> _datas) {
        // A null list is ignored. Otherwise the adapter switches to the new list by reference.
        if (_datas != null) {
            datas = _datas;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (absLv == null && parent instanceof AbsListView) {
            absLv = (AbsListView) parent;
        }
        AtSomeoneSelectModel entity = datas.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.chat_at_someone_select_item, parent, false);
            viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.nameTxtView = (TextView) convertView.findViewById(R.id.account_name);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.add_account_checkbox);
            // The listener is made once per inflated row. It reads the position from the checkbox
            // tag, which is reset on every bind, so a recycled row updates the item it shows now.
            viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AtSomeoneSelectModel model = datas.get((Integer) v.getTag());
                    model.setSelected(((CheckBox) v).isChecked());
                    iSelectContactsStatus.onSelectContacts();
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The account id kept in the holder lets updateCheckedForItemUI find the row that belongs
        // to a model.
        viewHolder.accountId = entity.getAccountId();
        viewHolder.checkbox.setTag(position);
        // Setting the checked state on every bind keeps recycled rows from showing another
        // member's selection.
        viewHolder.checkbox.setChecked(entity.isSelected());
        viewHolder.nameTxtView.setText(entity.getNickName());
        ImageLoaderUtil.getInstance().displayImage(AvatarUtil.getSmallSizeAccountAvatarUrl(entity.getAccountId(), entity.getAvatarVersion()),
                viewHolder.avatarImg, options);
        return convertView;
    }

    /** 只更新可见行的勾选状态 */
    public void updateCheckedForItemUI(AtSomeoneSelectModel _model) {
        if (absLv != null) {
            // Scans only the visible children and updates the first holder with the same account
            // id. Off-screen rows pick up the model's state from setChecked when they are bound
            // again.
            for (int i = 0; i < absLv.getChildCount(); i++) {
                Object tag = absLv.getChildAt(i).getTag();
                if (tag instanceof ViewHolder && ((ViewHolder) tag).accountId == _model.getAccountId()) {
                    ((ViewHolder) tag).checkbox.setChecked(_model.isSelected());
                    break;
                }
            }
        }
    }

    static class ViewHolder {
        ImageView avatarImg;
        TextView nameTxtView;
        CheckBox checkbox;
        long accountId;
    }
}
