/*
 * A popup with a single report entry: tapping it dismisses the popup and opens
 * PostComplainActivity with the post and parent ids, using a slide-left transition. The context
 * passed to the three-argument constructor must be an Activity, because onClick casts it to start
 * the transition.
 */
package com.lorsato.w.activity.post;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.lorsato.w.R;

public class PostReportPopupWidow extends PopupWindow implements View.OnClickListener{
	private Context context;
	private long postId,parentId;
	/**
	 * Sets no context, ids or content view, so only the three-argument constructor produces a
	 * working popup.
	 */
	public PostReportPopupWidow(Context context) {
		super(context);
	}
	
	@SuppressLint("InflateParams")
	public PostReportPopupWidow(Context context,long _postId,long _parentId) {
		super();
		this.context = context;
		this.postId = _postId;
		this.parentId = _parentId;
		View view = LayoutInflater.from(context).inflate(R.layout.post_report_popupwindow, null);
		view.findViewById(R.id.post_report_tv).setOnClickListener(this);
		this.setWidth(LayoutParams.WRAP_CONTENT);  
		this.setHeight(LayoutParams.WRAP_CONTENT);  
		this.setContentView(view);
		// A non-null background drawable lets outside touches dismiss the popup on older platform
		// versions.
		this.setBackgroundDrawable(new ColorDrawable());  
		this.setOutsideTouchable(true);  
		this.setFocusable(true);  
		
	}

	@Override
	public void onClick(View v) {
		if(isShowing()){
			this.dismiss();
		}
		// Both ids travel as long extras under the keys PostComplainActivity reads.
		Intent intent = new Intent(context, PostComplainActivity.class);
		intent.putExtra("postId", postId);
		intent.putExtra("post_parent_Id", parentId);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

}
