/*
 * Shows selectable contacts with avatar, name, checkbox and a letter header on the first row of
 * each letter group. Clicking a checkbox writes the state into the model at the position stored in
 * the checkbox tag, then notifies ICheckSelectContactsStatus. The section index and the header
 * both come from getSortLetters, which reduces a name's pinyin to one letter A to Z or "#".
 * updateCheckedForItemUI finds a visible row by accountId through the captured AbsListView and
 * syncs its checkbox.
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
import com.lorsato.w.model.ChatSelectContactModel;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import java.util.List;
import java.util.Locale;

public class ChatSelectContactAdapter extends BaseAdapter implements SectionIndexer{
	private Context context;
	private List<ChatSelectContactModel> addChatData;
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	private ICheckSelectContactsStatus iSelectContactsStatus;
	
	public ChatSelectContactAdapter(Context _context, List<ChatSelectContactModel> _addChatData, ICheckSelectContactsStatus _iSelectContactsStatus) {
		this.context = _context;
		this.addChatData = _addChatData;
		this.options = ImageLoaderUtil.getAvatarDisplayImageOptions();
		this.mInflater = LayoutInflater.from(this.context);
		iSelectContactsStatus = _iSelectContactsStatus;
	}

	/**
	 * replace list
	 * @param _addChatData
	 */
	public void addAll(List<ChatSelectContactModel> _addChatData){
		// A null argument is ignored and the current list is kept.
		if(_addChatData != null){
			this.addChatData = _addChatData;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return addChatData==null? 0 : addChatData.size();
	}

	@Override
	public Object getItem(int position) {
		return addChatData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private AbsListView absLv;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (absLv == null && parent instanceof AbsListView) {
			absLv = (AbsListView) parent;
		}
		
		ChatSelectContactModel chatAddContactEntiy = addChatData.get(position);
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chat_create_newgroup_item, parent, false);
			
			viewHolder.sortLetter = (TextView) convertView.findViewById(R.id.contact_tv_sort);
			viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.nameTxtView = (TextView) convertView.findViewById(R.id.account_name);
			viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.add_account_checkbox);
			// The listener is attached once per inflated view. It reads the position from the
			// checkbox tag set on each bind, so a recycled row updates the item it currently
			// shows.
			viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag holds the Integer set in getView, and it round-trips through
					// toString and parseInt.
					addChatData.get(Integer.parseInt(v.getTag().toString())).setCheckBoxStatus(((CheckBox) v).isChecked());
					iSelectContactsStatus.onSelectContacts();
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		int section = getSectionForPosition(position);
		
		// The header appears only on the first position carrying that letter. For "Alice", "Amy",
		// "Bob", "A" shows at 0 and "B" at 2, and row 1 hides it; in unsorted data later runs of a
		// letter get no header.
		if (position == getPositionForSection(section)) {
			viewHolder.sortLetter.setVisibility(View.VISIBLE);
			viewHolder.sortLetter.setText(getSortLetters(chatAddContactEntiy.getContactName()));
		} else {
			viewHolder.sortLetter.setVisibility(View.GONE);
		}
		viewHolder.accountId = chatAddContactEntiy.getAccountId(); 
		// The tag must be refreshed on each bind, because the click listener reads the position
		// from it.
		viewHolder.checkbox.setTag(position);
		viewHolder.nameTxtView.setText(chatAddContactEntiy.getContactName());
		// setChecked does not fire the OnClickListener, so restoring state here never reports a
		// selection.
		viewHolder.checkbox.setChecked(chatAddContactEntiy.isCheckBoxStatus());
		ImageLoaderUtil.getInstance().displayImage(chatAddContactEntiy.getFilePath(), viewHolder.avatarImg, options);
		
		return convertView;
	}

	/**
	 * set checkbox checked or not (notify data)
	 * @param _model
	 */
	public void updateCheckedForItemUI(ChatSelectContactModel _model){
		
		if(absLv != null){
			
			for(int i=0;i<absLv.getChildCount();i++){
				View childView = absLv.getChildAt(i);
				
				if(childView.getTag() instanceof ViewHolder){
					ViewHolder holder = (ViewHolder)childView.getTag();
					
					// The loop stops at the first match, so only one visible row per accountId is
					// updated.
					if(holder.accountId == _model.getAccountId()){
							holder.checkbox.setChecked(_model.isCheckBoxStatus());
						break;
					}
				}
			}
		}
	}
	
	public static class ViewHolder {
		public ImageView avatarImg;
		public TextView nameTxtView;
		public CheckBox checkbox;
		public TextView sortLetter;
		public long accountId;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the letter's char code, for example 'B' is 66 and '#' is 35.
		return getSortLetters(addChatData.get(position).getContactName()).charAt(0);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = getSortLetters(addChatData.get(i).getContactName());
			char firstChar = sortStr.toUpperCase().charAt(0);

			if (firstChar == section) {
				return i;
			}
		}
		
		// -1 when no contact's letter equals the section.
		return -1;
	}

	
	public String getSortLetters(String _name){
		String pinyin = HanziToPinyin.getPinYin(_name);
		// Without the UNICODE_CHARACTER_CLASS flag, \W matches everything outside [a-zA-Z0-9_], so
		// spaces, punctuation and non-ASCII letters are removed along with underscores and then
		// digits.
		pinyin = pinyin.replaceAll("\\W", "").replaceAll("_", "");
		pinyin = pinyin.replaceAll("\\d", "");
		pinyin = pinyin.trim();
		String sortString = "";
		
		if(!Validator.isEmpty(pinyin)){
			sortString = pinyin.substring(0, 1)
					.toUpperCase(Locale.CHINESE);
        }
		
		// For example, "3-li" reduces to "li" and returns "L", while "123" reduces to "" and
		// returns "#".
		if (sortString.matches("[A-Z]")) {
			return sortString.toUpperCase(Locale.ENGLISH);
		} else {
			return "#";
		}
		
	}
	
	
	@Override
	public Object[] getSections() {
		return null;
	}

}
