/*
 * Shows a report popup for a post when its avatar is long-pressed, built once in the constructor
 * and dropped below the given image view, 4dp right and 70dp up.
 */
package com.lorsato.w.activity.post;

import android.content.Context;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;

import com.lorsato.w.utils.Common;

public class OnAvatarViewLongClickListener implements OnLongClickListener{
	private Context mContext;
	private PostReportPopupWidow popupWindow;
	private int yPx;
	private int xPx;
	private ImageView headImgView;
	
	public OnAvatarViewLongClickListener(Context _Context,ImageView headImgView,long _postId,long _parentPostId){
		this.mContext=_Context;
		this.headImgView=headImgView;
		
		popupWindow=new PostReportPopupWidow(mContext,_postId,_parentPostId);
		yPx = Common.dip2px(mContext, 70);
		xPx = Common.dip2px(mContext, 4);
	}

	@Override
	public boolean onLongClick(View v) {
		popupWindow.showAsDropDown(headImgView, xPx,-yPx);
		// Returning true consumes the long press so no click follows.
		return true;
	}
	
}
