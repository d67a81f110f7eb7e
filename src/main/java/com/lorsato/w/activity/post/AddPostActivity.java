/*
 * Collects a post or a comment as an ordered stack of text and image blocks and hands it to a
 * preview screen. The "add_post_or_add_comment" extra picks the mode, and onCreate also reads the
 * parent ids, builds the views and registers a delete broadcast receiver, which onDestroy
 * unregisters. A bottom popup menu adds text blocks or starts picture selection, and the returned
 * images become a grid block, with imgList capping images at six across all blocks. On preview,
 * checkPost reads the blocks in layout order into postMapData, and when the preview returns OK
 * this screen closes too.
 */
package com.lorsato.w.activity.post;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.SelectPictureActivity;
import com.lorsato.w.adapter.post.AddPostViewGridViewAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.MenuPopup;
import com.lorsato.w.components.view.MyNestGridView;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.services.PostService;
import com.lorsato.w.utils.MyToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 添加/创建贴文
 */
public class AddPostActivity extends BaseActivity implements OnClickListener{

	/**
	 * Request code for the picture selector, matched in onActivityResult.
	 */
	private final int PIC_SELECT=4;
	
	private String typeOfAdd;
	/**
	 * Both ids default to -1 when the extra is absent; they are forwarded to the preview only in
	 * comment mode, and parentPostId is compared with the deleted id in the receiver.
	 */
	private long parentPostId;
	private long postAccountId;

	private Button tvcancel, tvaddImg, tvaddTxt;
	private LinearLayout addContentLayout;
	private MenuPopup addPostItemPopup;
	private TextView tvTitle;
	private ImageView ivback;
	private LinearLayout linearLayout,addContent;
	private ScrollView contentSv;
	private Button gotoPreviewBtn;
	/**
	 * Rebuilt by checkPost on every preview attempt; each map holds a "contentType" and a
	 * "content" entry.
	 */
	private ArrayList<HashMap<String,Object>> postMapData = new ArrayList<HashMap<String,Object>>(0);
	/**
	 * Every image Uri across all image blocks, used only to enforce the six-image cap; deleting a
	 * block removes its Uris from here.
	 */
	private ArrayList<Uri> imgList = new ArrayList<Uri>(0);//已选择的图片
	
	private View contentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_addpost_activity);
		
		typeOfAdd=getIntent().getStringExtra("add_post_or_add_comment");
		parentPostId=getIntent().getLongExtra("parent_id", -1);
		postAccountId=getIntent().getLongExtra("parent_account_id", -1);
		
		initView();
		addReceiver();
	}

	@Override
	protected void initView() {
		tvTitle=(TextView)findViewById(R.id.addPostTitle_txt);
		ivback=(ImageView)findViewById(R.id.addpost_back);
		linearLayout=(LinearLayout)findViewById(R.id.addpostLayout);
		addContent=(LinearLayout)findViewById(R.id.ll_add_content);
		contentSv=(ScrollView)findViewById(R.id.sv_content);
		gotoPreviewBtn=(Button)findViewById(R.id.goto_previewView);
		addContentLayout=(LinearLayout)findViewById(R.id.addContentLayout);
		setListener();
	}

	@Override
	protected void setListener() {
		ivback.setOnClickListener(this);
		addContent.setOnClickListener(this);
		gotoPreviewBtn.setOnClickListener(this);
		if(PostService.isAddPost(typeOfAdd)){
			tvTitle.setText(getString(R.string.posts_add_title));
		}else{
			tvTitle.setText(getString(R.string.posts_comment_add_title));
		}
	}
	
	/**
	 * 各项监听事件的处理
	 */
	@Override
	public void onClick(View _view) {
		switch (_view.getId()) {
		// Cancel and the add-content area share popUpWindow, which dismisses the menu when it is
		// showing and shows it otherwise.
		case R.id.bt_cancel:
			popUpWindow();
			break;
		case R.id.ll_add_content:
			popUpWindow();
			break;
		case R.id.addpost_back:
			onBackPressed();
			break;
		case R.id.goto_previewView:
			if(PostService.isAddPost(typeOfAdd)){
				if(checkPost())
					go2Preview();
				else{
					MyToastUtil.showToast(this, R.string.have_not_added_post, Toast.LENGTH_SHORT);
				}
			}else{
				if(postHaveBedeleted){
					new CommonDialog(this).setMessage(getString(R.string.post_have_deleted)).
					setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
						@Override
						public void onClick() {
							onBackPressed();
						}
					});
					return;
				}
				if(checkPost()){
					go2Preview();
				}else{
					MyToastUtil.showToast(this, R.string.have_not_added_comment, Toast.LENGTH_SHORT);
				}
			}
			break;
		case R.id.bt_addTxt:
			addTxt();
			break;
		case R.id.bt_addImg:
			addImg();
			break;
		default:
			break;
		}
	}  
	
	/**
	 * 添加图片
	 */
	private void addImg(){
		Intent intent=new Intent();
		intent.setClass(this, SelectPictureActivity.class);
		// Asks the selector for up to six images, the same cap handleContentView applies.
		intent.putExtra("image_select_size", 6);
		startActivityForResult(intent, PIC_SELECT);
		overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);
		dissmisPupupWindow();
	}
	
	/**
	 * 跳转到预览界面
	 */
	private void go2Preview(){
		Intent intent=new Intent();
		intent.setClass(this, PostPreviewActivity.class);
		Bundle bunlde=new Bundle();
		// An ArrayList of HashMaps with Integer and String values is Serializable, so the whole
		// list fits in the bundle.
		bunlde.putSerializable("local_post_data", postMapData);
		
		intent.putExtra("add_post_or_add_comment", this.typeOfAdd);
		if(!PostService.isAddPost(this.typeOfAdd)){
			intent.putExtra("parent_id", parentPostId);
			intent.putExtra("parent_account_id", postAccountId);
		}
		intent.putExtras(bunlde);
		
		// Request code 12 makes onActivityResult finish this screen when the preview returns
		// RESULT_OK with data.
		startActivityForResult(intent, 12);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	/**
	 * 组装收集到的post内容
	 */
	private boolean checkPost() {
		// Returns true if any text block has non-blank text or any image block exists; blank text
		// blocks are skipped. Example: blocks [text "  ", image block with 2 Uris] give true and
		// two image entries.
		boolean checkResult=false;
		// Cleared first so that repeated preview attempts don't append duplicate entries.
		postMapData.clear();
		int count=addContentLayout.getChildCount();
		
		if(count==0){
			if(PostService.isAddPost(typeOfAdd))
				MyToastUtil.showToast(this, R.string.have_not_added_post, Toast.LENGTH_SHORT);
			else
				MyToastUtil.showToast(this, R.string.have_not_added_comment, Toast.LENGTH_SHORT);
			return checkResult;
		}
		
		for(int i=0;i<count;i++){
			View v = addContentLayout.getChildAt(i);
			// The tag is set to the text or image type constant by addTxt or handleContentView and
			// parsed back here.
			int contentType=Integer.valueOf(v.getTag().toString());
			if(contentType==PostGlobal.POST_CONTENT_TYPE_TEXT){
				EditText et = (EditText) v.findViewById(R.id.tv_txtDescription);
				String str = et.getText().toString().trim();
				if (!TextUtils.isEmpty(str)) {
					checkResult=true;
					HashMap<String, Object>postAtomic=new HashMap<String, Object>();
					postAtomic.put("contentType", contentType);
					postAtomic.put("content", str);
					postMapData.add(postAtomic);
				}
			}	
			else{
				// An image block counts as content however many Uris its list holds.
				checkResult=true;
				GridView gd=(GridView)v.findViewById(R.id.gv_addPostImgs);
				// Reads the same list instance that handleContentView stored on the grid and
				// passed to its adapter.
				ArrayList<Uri> uris=(ArrayList<Uri>)gd.getTag(R.id.gv_addPostImgs);
				Iterator<Uri> it=uris.iterator();
				while(it.hasNext()){
					Uri uri=it.next();
					HashMap<String, Object>postAtomic=new HashMap<String, Object>();
					postAtomic.put("contentType", contentType);
					// Only the Uri path is stored, not the full Uri string.
					postAtomic.put("content", uri.getPath());
					postMapData.add(postAtomic);
				}
			}
		}
		return checkResult;
	}
	
	private boolean postHaveBedeleted=false;
	
	/**
	 * On a delete broadcast, closes this screen at once if it is not the current activity; if it
	 * is current, it shows a blocking dialog only when the deleted id equals parentPostId.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com_iomeeting_lorsato_fragment_MainTabFmPost_action_del_post")) {
				if(LorsatoApp.currentActivity==AddPostActivity.this){
					long deletePostId = intent.getLongExtra("delete_postId", 0);
					if(deletePostId==parentPostId)
						showPostDeleteDialog();
				}else{
					onBackPressed();
				}
			}
		}
	};
	
	private void addReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com_iomeeting_lorsato_fragment_MainTabFmPost_action_del_post");
		// From Android 13 a runtime-registered receiver must declare whether it is exported; older
		// versions instead limit senders to holders of the given permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	/**
	 * 若Post已删除Dialog提示
	 */
	protected void showPostDeleteDialog() {
		new CommonDialog(this)
		.setMessage(getString(R.string.post_have_deleted))
		.setCancel(false) 
		.setPositiveButton(getString(R.string.confirm),
				new CommonDialog.OnClickCallback() {
					@Override
					public void onClick() {
						onBackPressed();
					}
				}).show();
	}
	
	/**
	 * 动态添加Txt子项
	 */
	@SuppressLint("InflateParams")
	private void addTxt() {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.post_addpost_txtitem, null);// 将item转为view对象
		final EditText mDescView = (EditText) view
				.findViewById(R.id.tv_txtDescription);// 获取选择项展示框对象
		// Marks the block as text so that checkPost reads its EditText.
		view.setTag(PostGlobal.POST_CONTENT_TYPE_TEXT);

		ImageView mDelView = (ImageView) view.findViewById(R.id.iv_delete);// 获取删除对象
		mDelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the view is all the bookkeeping a text block needs, because checkPost
				// reads content from the layout.
				addContentLayout.removeView(view);
			}
		});
		addContentLayout.addView(view);// 添加到视图

		contentSv.fullScroll(contentSv.FOCUS_DOWN);

		mDescView.requestFocus();

		dissmisPupupWindow();
	}

	/**
	 * 调用系统相关返回操作集合的根据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both request codes need RESULT_OK and non-null data; a preview that returns without data
		// leaves this screen open.
		if(resultCode==RESULT_OK&&data!=null){
			switch (requestCode) {
			case PIC_SELECT:
				handleContentView(data);
				break;
			case 12:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 本地获取照片后在原有的adapter上扩充图片和图片显示框
	 */
	@SuppressLint("InflateParams")
	private void handleContentView(Intent data) {
		// The selector returns the picked Uris as a serializable ArrayList under "images".
		ArrayList<Uri> imgPath=(ArrayList<Uri>)data.getSerializableExtra("images");

		if (!imgPath.isEmpty()) {
			// This block's own Uris, shared with the grid tag and the adapter, so the delete
			// button removes exactly these from imgList.
			final ArrayList<Uri> imgs=new ArrayList<Uri>(0);
			// Fills up to six images in total. Example: imgList has 4 and 3 are picked; 2 are
			// added, the third shows the limit toast and stops the loop, and the new block holds
			// 2.
			if(imgList.size()<6){
				for(int i=0;i<imgPath.size();i++){
					if(imgList.size()>=6){
						MyToastUtil.showToast(this,getString(R.string.post_add_image_limit),Toast.LENGTH_SHORT);
						break;
					}
					imgList.add(imgPath.get(i));
					imgs.add(imgPath.get(i));
				}
				

				final View view = LayoutInflater.from(this).inflate(
						R.layout.post_addpost_imageitem, null);
				ImageView mDelView = (ImageView) view.findViewById(R.id.iv_delete);// 获取删除对象
				// 标记为图片项
				view.setTag(PostGlobal.POST_CONTENT_TYPE_IMG);
				mDelView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						addContentLayout.removeView(view);
						// removeAll drops every equal Uri, so a Uri picked into two blocks leaves
						// imgList entirely when either block is deleted.
						imgList.removeAll(imgs);
					}
				});
				MyNestGridView mImagesView = (MyNestGridView) view
						.findViewById(R.id.gv_addPostImgs);

				// Stores the block root and this block's Uri list on the grid; checkPost reads the
				// list back by the gv_addPostImgs key.
				mImagesView.setTag(R.id.rl_img_item, view);
				mImagesView.setTag(R.id.gv_addPostImgs, imgs);
				mImagesView.setAdapter(new  AddPostViewGridViewAdapter(imgs,imgList,
						addContentLayout, this,mImagesView));
				view.getLayoutParams();
				addContentLayout.addView(view);
			}else
				MyToastUtil.showToast(this,getString(R.string.post_add_image_limit),Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 动态添加子项主弹出窗体
	 */
	@SuppressLint("InflateParams")
	private void popUpWindow() {
		// Hides the soft keyboard from whichever view has focus before the menu opens.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		View touchedView = getCurrentFocus();  
		if (touchedView != null) {
			imm.hideSoftInputFromWindow(touchedView.getWindowToken(), 0);  
		}  
		
		// The popup and its buttons are built once and reused; the buttons route to this
		// activity's onClick.
		if (contentView == null) {
			contentView = LayoutInflater.from(this).inflate(
					R.layout.post_addpost_popup, null);
			addPostItemPopup = new MenuPopup(contentView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			addPostItemPopup.setAnimationStyle(R.style.add_content_dialog);
			// Restores full window alpha on any dismiss, undoing the dim applied when the menu is
			// shown.
			addPostItemPopup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
			tvcancel = (Button) contentView.findViewById(R.id.bt_cancel);
			tvaddImg = (Button) contentView.findViewById(R.id.bt_addImg);
			tvaddTxt = (Button) contentView.findViewById(R.id.bt_addTxt);
			
			tvcancel.setOnClickListener(this);
			tvaddImg.setOnClickListener(this);
			tvaddTxt.setOnClickListener(this);
		}
		if (addPostItemPopup.isShowing())
			addPostItemPopup.dismiss();
		else {
			// Anchored at the bottom of the root layout, with the window dimmed to 0.3 alpha until
			// dismiss.
			addPostItemPopup.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			lp.alpha = 0.3f;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * The popup exists only after the first popUpWindow call, hence the null check.
	 */
	private void dissmisPupupWindow() {
		if (addPostItemPopup != null)
			addPostItemPopup.dismiss();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registration done by addReceiver in onCreate.
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
