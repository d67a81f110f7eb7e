/*
 * Backs an alphabetised contact picker list with a checkbox per contact and letter headers.
 * getSortLetters gives each row's header letter by turning the contact name into pinyin and
 * keeping its first Latin letter, or '#'. A row shows its header only when it is the first row
 * with that letter, so headers mark groups only when the list is ordered by letter. Checkbox taps
 * write the state into the model and notify the selection callback, while updateCheckedForItemUI
 * redraws one visible row's checkbox from a model without rebinding the list.
 */
package com.lorsato.w.adapter.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorsato.w.R;
import com.lorsato.w.activity.interfaces.ICheckSelectContactsStatus;
import com.lorsato.w.contacts.HanziToPinyin;
import com.lorsato.w.model.ChatAddContactModel;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import java.util.List;
import java.util.Locale;

/**
 * 加人适配器
 */
public class ChatAddAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<ChatAddContactModel> addChatData;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;
    private ICheckSelectContactsStatus iSelectContactsStatus;
    /**
     * List view that owns the rows, captured on the first getView call; updateCheckedForItemUI
     * does nothing until it is set.
     */
    private AbsListView absLv;

    /**
     * Swaps in the new list reference and refreshes; a null argument is ignored and the current
     * data stays.
     */
    public void addAll(List<ChatAddContactModel> _addChatData) {
        if (_addChatData != null) {
            addChatData = _addChatData;
            notifyDataSetChanged();
        }
    }

    public ChatAddAdapter(Context _context, List<ChatAddContactModel> _addChatData, ICheckSelectContactsStatus _iSelectContactsStatus) {
        this.context = _context;
        this.addChatData = _addChatData;
        options = ImageLoaderUtil.getAvatarDisplayImageOptions();
        mInflater = LayoutInflater.from(context);
        this.iSelectContactsStatus = _iSelectContactsStatus;
    }

    @Override
    public int getCount() {
        return addChatData.size();
    }

    @Override
    public Object getItem(int position) {
        return addChatData.get(position);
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
        ViewHolder viewHolder;
        ChatAddContactModel chatAddContactEntiy = addChatData.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.chat_addview_item, parent, false);
            viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.nameTxtView = (TextView) convertView.findViewById(R.id.account_name);
            viewHolder.sortLetter = (TextView) convertView.findViewById(R.id.contact_tv_sort);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.add_account_checkbox);

            // The listener is attached once per inflated row, so it reads the position from the
            // checkbox tag, which every bind rewrites, instead of capturing a position.
            viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tag holds the Integer position set at bind time; toString and parseInt turn
                    // it back into an index.
                    ChatAddContactModel mModel = addChatData.get(Integer.parseInt(v.getTag().toString()));
                    mModel.setCheckBoxStatus(((CheckBox) v).isChecked());
                    // Called after the model is updated, so the callback sees the new checked
                    // state.
                    iSelectContactsStatus.onSelectContacts();
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Section is the header letter's char code, e.g. 'B' gives 66; the header shows when
        // getPositionForSection(66) returns this row, i.e. the first 'B' row.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.sortLetter.setVisibility(View.VISIBLE);
            viewHolder.sortLetter.setText(getSortLetters(chatAddContactEntiy.getContactName()));
        } else {
            viewHolder.sortLetter.setVisibility(View.GONE);
        }

        // Kept on the holder so updateCheckedForItemUI can find the row by account id, whatever
        // its position.
        viewHolder.accountId = chatAddContactEntiy.getAccountId();
        viewHolder.checkbox.setTag(position);
        viewHolder.nameTxtView.setText(chatAddContactEntiy.getContactName());
        // setChecked does not fire the click listener, so restoring the state on bind does not
        // notify the callback.
        viewHolder.checkbox.setChecked(chatAddContactEntiy.isCheckBoxStatus());
        ImageLoaderUtil.getInstance().displayImage(chatAddContactEntiy.getFilePath(), viewHolder.avatarImg, options);
        return convertView;
    }

    public static class ViewHolder {
        public ImageView avatarImg;
        public TextView nameTxtView;
        public TextView sortLetter;
        public CheckBox checkbox;
        public long accountId;
    }

    public void updateCheckedForItemUI(ChatAddContactModel _model) {
        if (absLv != null) {
            // Only on-screen rows are searched, and the loop stops at the first matching account
            // id; off-screen rows take the state from the model when next bound.
            for (int i = 0; i < absLv.getChildCount(); i++) {
                View childView = absLv.getChildAt(i);
                if (childView.getTag() instanceof ViewHolder) {
                    ViewHolder _holder = (ViewHolder) childView.getTag();
                    if (_holder.accountId == _model.getAccountId()) {
                        _holder.checkbox.setChecked(_model.isCheckBoxStatus());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the char code of 'A' to 'Z' or of '#'.
        return getSortLetters(addChatData.get(position).getContactName()).charAt(0);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public int getPositionForSection(int section) {
        // Linear scan from the top, so each lookup costs one pass over the list, and getView runs
        // one per row bound.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getSortLetters(addChatData.get(i).getContactName());
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        // -1 when no contact has that letter.
        return -1;
    }

    /**
     * 获取字符串首字母
     *
     * @param _name：内容
     */
    public String getSortLetters(String _name) {
        // Java's \W matches everything outside [a-zA-Z0-9_], so after the replacements only ASCII
        // letters remain, e.g. "2 zhang" becomes "zhang".
        String sortLetters;
        // 先把 , . "" () ————————_ 空格 等去除
        String pinyin = HanziToPinyin.getPinYin(_name).replaceAll("\\W", "").replaceAll("_", "").replaceAll("\\d", "").trim();
        String sortString = "";
        // An empty result leaves sortString as "", which fails the [A-Z] match below and yields
        // '#'.
        if (!Validator.isEmpty(pinyin)) {
            sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
        }
        if (sortString.matches("[A-Z]")) {
            sortLetters = sortString.toUpperCase(Locale.ENGLISH);
        } else {
            sortLetters = "#";
        }
        return sortLetters;
    }

    @Override
    public Object[] getSections() {
        // Returns null, so this indexer supplies no section label array.
        return null;
    }


}
