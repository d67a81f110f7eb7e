/*
 * Shows the images chosen for a post in a grid, each tile with a delete button. Deleting a tile
 * removes its Uri from both this grid's list and the wider imgList, redraws the grid and resizes
 * it to the new count. Once the grid is empty, the view stored in the grid's tag under
 * R.id.rl_img_item is removed from addContentLayout. Tapping a tile opens the full-screen image
 * viewer over every Uri in imgList, starting at the tapped one; a long press toggles longPressed.
 */
package com.lorsato.w.adapter.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsato.w.R;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.LocalImageLoader;
import com.lorsato.w.utils.ReSetGridViewHeightUtil;

import java.util.ArrayList;

public class AddPostViewGridViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Supplies the viewer's pages and loses a Uri whenever a tile here is deleted.
	 */
	private ArrayList<Uri> imgList;
	private LinearLayout addContentLayout;
	private GridView gridView;
	/**
	 * Shared with the caller, which sees the same removals this adapter makes.
	 */
	private ArrayList<Uri> uris = new ArrayList<Uri>();
	private boolean longPressed = false;

	public AddPostViewGridViewAdapter(ArrayList<Uri> _uris,
			ArrayList<Uri> _imgList,
			LinearLayout _addContentLayout,
			Context _context,
			GridView _gridView) {
		this.uris = _uris;
		this.imgList = _imgList;
		this.addContentLayout = _addContentLayout;
		this.context = _context;
		this.gridView = _gridView;
	}

	@Override
	public int getCount() {
		return uris.size();
	}

	@Override
	public Object getItem(int position) {
		return uris.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.post_img_grid_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_postGridItem);
			viewHolder.llDeleteHot = (LinearLayout) convertView.findViewById(R.id.ll_iv_post_delete);
			viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_post_delete);

			ViewGroup.LayoutParams ivParams = viewHolder.ivImage.getLayoutParams();
			// Computed only when a tile is first inflated. On a 1080 px wide screen each square
			// tile is (1080 - 100) / 2 = 490 px.
			ivParams.height = (Common.getScreenWidth(context) - 100) / 2;
			ivParams.width = (Common.getScreenWidth(context) - 100) / 2;
			viewHolder.ivImage.setLayoutParams(ivParams);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LocalImageLoader.getInstance().loadImage(uris.get(position).getPath(), viewHolder.ivImage);

		viewHolder.ivDelete.setVisibility(View.VISIBLE);
		viewHolder.llDeleteHot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// uris.remove(position) returns the removed Uri, which then removes the first
				// equal entry from imgList. The position is the one captured at bind time;
				// notifyDataSetChanged rebinds the rows so the remaining listeners get their new
				// positions.
				imgList.remove(uris.remove(position));
				notifyDataSetChanged();
				// The grid height is recomputed from the remaining tile count.
				ReSetGridViewHeightUtil.reSetGridViewHeight(context,gridView,uris.size());
				if(uris.size() == 0)
					addContentLayout.removeView((View) gridView.getTag(R.id.rl_img_item));
			}
		});

		viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// longPressed is toggled by a long press. While it is set, a tap only clears it instead
				// of opening the viewer.
				if (longPressed) {
					longPressed = !longPressed;
					notifyDataSetChanged();
				} else {
					ArrayList<String> imageUrls = new ArrayList<String>(0);
					for (Uri imgUri : imgList) {
						imageUrls.add("file://" + imgUri.getPath());
					}
					Intent intent = new Intent(context, ImagesViewActivity.class);
					intent.putExtra("image_url", imageUrls);
					// indexOf gives the tapped image's place in the full list, or -1 if the Uri is
					// not in it.
					intent.putExtra("current_img", imgList.indexOf(uris.get(position)));
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
				}
			}
		});

		viewHolder.ivImage.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				longPressed = !longPressed;
				notifyDataSetInvalidated();
				// Returning true consumes the long press, so the click listener does not fire as
				// well.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Views of one tile, cached as the tile's tag when it is inflated.
	 */
	public class ViewHolder {
		ImageView ivImage;
		ImageView ivDelete;
		LinearLayout llDeleteHot;
	}
}
