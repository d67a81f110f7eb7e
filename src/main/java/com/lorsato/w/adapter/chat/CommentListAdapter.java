package com.lorsato.w.adapter.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorsato.w.R;
import com.lorsato.w.activity.meeting.MeetingCommentActivity;
import com.lorsato.w.activity.product.ProductCommentActivity;
import com.lorsato.w.components.view.SwipeListView;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.CommentListModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.List;

/**
 * Swipeable list of comment threads. Type 1 opens product comments and any other value opens
 * meeting comments. Only type 2 switches the title image to the meeting URL.
 */
public class CommentListAdapter extends BaseAdapter {
    private Context context;
    private List<CommentListModel> data;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;
    private byte type;
    /**
     * Width in pixels of the right-hand area revealed by swiping an item.
     */
    private int mRightWidth = 0;
    private SwipeListView chatsList;
    private AbsListView absLv;
    
    public CommentListAdapter(byte _type,Context _context, List<CommentListModel> commentData, int _rightWidth, SwipeListView _chatsList) {
        type = _type;
        context = _context;
        data = commentData;
        mRightWidth = _rightWidth;
        chatsList = _chatsList;
        
        mInflater = LayoutInflater.from(context);
        options = ImageLoaderUtil.getAvatarDisplayImageOptions();
    }
    
    @Override
    public int getCount() {
        return data.size();
    }
    
    @Override
    public Object getItem(int position) {
        return data.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    private ViewHolder viewHolder = null;
    
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// The first list parent is kept so that changeItemNewMsgNum can reach visible rows without
    	// a full rebind.
    	if(absLv == null && parent instanceof AbsListView)
        {
        	absLv = (AbsListView) parent;
        }
        final CommentListModel commentModel = data.get(position);
        if (convertView == null) {
        	viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.chat_comment_listview_item, parent,false);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_commentTitle);
            viewHolder.tvNewMsg = (TextView) convertView.findViewById(R.id.tv_newMsgDot);
            viewHolder.tvNewMsgNoNum = (TextView) convertView.findViewById(R.id.tv_newMsgDotNoNum);
            
            viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
            viewHolder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A silent thread with new messages shows a dot with no count. Otherwise the count is
        // shown, and 99 or more shows as "99+": 98 shows "98", 99 shows "99+".
        if (commentModel.getNewMsgNum() > 0) {
        	if(commentModel.isSilent()){
        		viewHolder.tvNewMsgNoNum.setVisibility(View.VISIBLE);
        		viewHolder.tvNewMsg.setVisibility(View.GONE);
        	}else{
        		int size = commentModel.getNewMsgNum();
        		viewHolder.tvNewMsg.setText(size < 99 ? Integer.toString(size) : "99+");
        		viewHolder.tvNewMsgNoNum.setVisibility(View.GONE);
        		viewHolder.tvNewMsg.setVisibility(View.VISIBLE);
        	}
        	
        } else {
            viewHolder.tvNewMsg.setVisibility(View.GONE);
            viewHolder.tvNewMsgNoNum.setVisibility(View.GONE);
        }
        
        // Layout params are reapplied on every bind, so recycled rows also get a full-width left
        // part and a right part exactly mRightWidth wide.
        LinearLayout.LayoutParams lp_left = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        viewHolder.item_left.setLayoutParams(lp_left);
        LinearLayout.LayoutParams lp_right = new LinearLayout.LayoutParams(mRightWidth, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        viewHolder.item_right.setLayoutParams(lp_right);
        
        viewHolder.tvTitle.setText(commentModel.getCommentTitle());
        viewHolder.id = commentModel.getId();
        // The product image URL is the default and is replaced only when type is 2.
        String imgUrl = AvatarUtil.getProductTitleImageUrl(commentModel.getId(),commentModel.getTitleImageVersion());;
        if(type ==ChatGlobal.COMMENT_MEETING){
        	imgUrl = AvatarUtil.getMeetingTitleImageUrl(commentModel.getId(),commentModel.getTitleImageVersion());;
        }
        ImageLoaderUtil.getInstance().displayImage(imgUrl, viewHolder.avatarImg,
                options);
        viewHolder.item_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildAt takes an index among visible children, so the adapter position is
                // offset by the first visible position. For example, position 12 with first
                // visible 10 is child 2.
                View itemView = chatsList.getChildAt(position - chatsList.getFirstVisiblePosition());
                chatsList.deleteItem(itemView, position);
            }
        });
        viewHolder.item_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent();
            	
            	// The count is cleared in the model before launching, so the badge is gone on
            	// redraw. Request code 2 marks a product result and 1 a meeting result.
            	if(type == ChatGlobal.COMMENT_PRODUCT){
            		commentModel.setNewMsgNum(0);
            		notifyDataSetChanged();
            		intent.setClass(context, ProductCommentActivity.class);
            		intent.putExtra("product_id", commentModel.getId());
            		((Activity) context).startActivityForResult(intent, 2);
            		
            	}else{
            		viewHolder.tvNewMsg.setVisibility(View.GONE);
            		commentModel.setNewMsgNum(0);
            		notifyDataSetChanged();
            		intent.setClass(context, MeetingCommentActivity.class);
            		intent.putExtra("meeting_id", commentModel.getId());
            		((Activity) context).startActivityForResult(intent, 1);
            	}
            	
            	((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
        return convertView;
    }
    
    /**
     * Updates the badge of the visible row whose id matches, without rebinding the list. Rows off
     * screen are not touched here.
     */
    public void changeItemNewMsgNum(long _productId, int _newMsgNum, boolean _bSilent) {
        if(absLv != null){
            for (int i = 0; i < absLv.getChildCount(); i++) {
                View childView = absLv.getChildAt(i);
                if ((childView.getTag()) instanceof ViewHolder) {
                    ViewHolder viewHolder = (ViewHolder) childView.getTag();
                    if (_productId == viewHolder.id) {
                    	
                    	if(!_bSilent){
                    		viewHolder.tvNewMsgNoNum.setVisibility(View.GONE);
                    		
                    		if (_newMsgNum > 0){
                    			viewHolder.tvNewMsg.setVisibility(View.VISIBLE);
                    		}else{
                    			viewHolder.tvNewMsg.setVisibility(View.GONE);
                    		}
                    		viewHolder.tvNewMsg.setText(String.format("%d", _newMsgNum));
                    		
                    	}else{
                    		viewHolder.tvNewMsgNoNum.setVisibility(View.VISIBLE);
                    		viewHolder.tvNewMsg.setVisibility(View.GONE);
                    	}

                        break;
                    }
                }
            }
        }
    }
    
    /**
     * id holds the product or meeting id bound to the row, so changeItemNewMsgNum can find it.
     */
    public class ViewHolder {
        public TextView tvTitle;
        public ImageView avatarImg;
        public TextView tvNewMsg;
        public TextView tvNewMsgNoNum;
        public long id;
        RelativeLayout item_left, item_right;
    }
}
