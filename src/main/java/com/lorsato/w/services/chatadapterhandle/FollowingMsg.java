/*
 * Supplies the row view for a new-message marker, inflating chat_item_new_msg only when no view is
 * passed in; a passed view is returned as is.
 */
package com.lorsato.w.services.chatadapterhandle;

import android.view.LayoutInflater;
import android.view.View;

import com.lorsato.w.R;

public class FollowingMsg {
	
	private View convertView;

	public FollowingMsg(View _convertView, LayoutInflater _mInflater) {
		if (null == _convertView) {
			_convertView = _mInflater.inflate(R.layout.chat_item_new_msg, null, false);
		}
		
		convertView = _convertView;
	}
	
	public View getConvertView(){
		return convertView;
	}
}
