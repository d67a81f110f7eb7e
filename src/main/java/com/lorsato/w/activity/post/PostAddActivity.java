/*
 * Builds the editor where a user composes a post or a comment as an ordered column of items: text,
 * images, embedded references and polls, each a child of addContentLayout whose tag holds its
 * content type. A popup menu creates new items, either appended or inserted before a chosen item
 * through contentPosition and isAddTop. Embeds come from dialogs that either send a search to the
 * server and wait for a broadcast reply, or fetch a web page with Jsoup on a background thread.
 * Preview runs checkPost, which validates the views and serializes them into postContentData for
 * PostPreviewActivity. The same serialization saves instance state, and setDesc rebuilds the views
 * from it on restore.
 */
package com.lorsato.w.activity.post;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.SelectPictureActivity;
import com.lorsato.w.base.BaseFragmentActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.CommonDialog.OnClickCallback;
import com.lorsato.w.components.MenuPopup;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.emotion.Emojicon;
import com.lorsato.w.emotion.EmojiconEditText;
import com.lorsato.w.emotion.EmojiconGridFragment;
import com.lorsato.w.emotion.EmojiconsFragment;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.PollAnswerModel;
import com.lorsato.w.model.PollQuestionModel;
import com.lorsato.w.model.PostContentModel;
import com.lorsato.w.model.PostEmbedModel;
import com.lorsato.w.pdu.c2s.C2S_PostSearchEmbedDetails;
import com.lorsato.w.services.PostService;
import com.lorsato.w.services.post.ParsePollQuestionHandle;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.DisplayUtils;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.JsonHelper;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.ParseShareUrlUtil;
import com.lorsato.w.utils.ShareUtil;
import com.lorsato.w.utils.Validator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Listens for clicks on the toolbar, the add area and every popup button. It also receives emoji
 * keyboard events; emoji input and backspace go to whichever edit text was last passed to
 * setEmojiconView.
 */
public class PostAddActivity extends BaseFragmentActivity implements OnClickListener,EmojiconGridFragment.OnEmojiconClickedListener, 
														EmojiconsFragment.OnEmojiconBackspaceClickedListener{

	private TextView tvTitle;
	private ImageView ivback;
	private LinearLayout addContentLayout, addContent;
	private Button tvaddImg, gotoPreviewBtn;
	private ScrollView contentSv;
	private MenuPopup addPostItemPopup;
	private LinearLayout linearLayout;
	private View contentView;
	/**
	 * Holds the latest embed source. It is set by the URL dialog or replaced by a search result
	 * broadcast, and embed2Json reads its type and id, so it must be set before embed2Json runs.
	 */
	private PostEmbedModel postEmbedModel;
	/**
	 * The embed fields are working values shared by every embed. The receiver or parseWebUrl fill
	 * them, embed2Json serializes them, and the next embed overwrites them.
	 */
	private String embedTitle;
	private String embedContent;
	private String embedImgUrl;
	private String embedOriginalUrl;
	/**
	 * Holds the edit text that receives emoji input and that the soft keyboard is shown or hidden
	 * for. Each new or newly focused text field, poll question or poll answer re-targets it.
	 */
	private EmojiconEditText mEmojiconView;
	private ProgressSpinnerDialog mProgressDialog;
	private ImageView mFaceView;
	private LinearLayout mFaceLayout;
	
	
	/**
	 * Rebuilt from the views by getPostContent; text items that trim to empty are left out.
	 */
	private ArrayList<PostContentModel> postContentData= new ArrayList<PostContentModel>(0);
	private ArrayList<String> imgList = new ArrayList<String>(0);

	/**
	 * Request code for the picture picker; the preview uses the literal 12.
	 */
	private final int PIC_SELECT =4;
	/**
	 * Set true in initView. It turns false only after the preview returns OK, so that the
	 * following onBackPressed finishes without asking to discard.
	 */
	private boolean isShowCancelDialog = false;
	/**
	 * Holds the index of the item whose add button was tapped. While isAddTop is true, each new
	 * item is inserted at that index, in front of that item. isAddTop stays true until the bottom
	 * add area is tapped.
	 */
	private int contentPosition=-1;
	private boolean isAddTop=false;
	/**
	 * Both ids default to -1 when the intent lacks them; go2Preview forwards them only for
	 * comments.
	 */
	private long parentPostId;
	private long postAccountId;
	/**
	 * Passed to PostService.isAddPost to tell a new post from a comment; that choice drives the
	 * title, the menu buttons and the empty-content toast.
	 */
	private String typeOfAdd;
	/**
	 * Set to 1 for a meeting and 2 for a product before addPostEmbedItem runs; addPostURLItem also
	 * passes it into its PostEmbedModel.
	 */
	private int type;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_addpost_activity);
		// The extras are read before initView because setListener, called from there, picks the
		// title from typeOfAdd.
		typeOfAdd = getIntent().getStringExtra("add_post_or_add_comment");
		
		parentPostId = getIntent().getLongExtra("parent_id", -1l);
		postAccountId = getIntent().getLongExtra("parent_account_id", -1l);
		initView();
		// The receiver must be registered before any search request is sent, since search results
		// arrive only as broadcasts.
		addReceiver();
		// Starts the form with one empty, focused text item appended at the end, because isAddTop
		// is still false.
		addTxt(null);
	}
	
	@Override
	protected void initView() {
		tvTitle = (TextView) findViewById(R.id.addPostTitle_txt);
		ivback = (ImageView) findViewById(R.id.addpost_back);
		linearLayout= (LinearLayout) findViewById(R.id.addpostLayout);
		addContent= (LinearLayout) findViewById(R.id.ll_add_content);
		contentSv=  (ScrollView) findViewById(R.id.sv_content);
		gotoPreviewBtn = (Button) findViewById(R.id.goto_previewView);
		
		addContentLayout= (LinearLayout) findViewById(R.id.addContentLayout);
		mFaceView= (ImageView) findViewById(R.id.iv_post_face);
		mFaceLayout= (LinearLayout) findViewById(R.id.ll_face);
		// The emoji grid lives in a fragment declared in the layout. Its view is made visible
		// here, and from then on the enclosing mFaceLayout alone decides whether the panel shows.
		Fragment emojFragment= getSupportFragmentManager().findFragmentById(R.id.emojicons);
		View emojiconsView= ((EmojiconsFragment)emojFragment).getEmojisView();
		emojiconsView.setVisibility(View.VISIBLE);
		
		isShowCancelDialog= true;
		
		// Runs on every layout pass. The face button hides only when the root view is at most 100
		// px taller than linearLayout and the emoji panel is hidden. For example, root 1920 and
		// layout 1200 give a gap of 720, which keeps the button visible.
		linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				
				int heightDiff= linearLayout.getRootView().getHeight()- linearLayout.getHeight();
				
				if(heightDiff<= 100 && !mFaceLayout.isShown()){
					mFaceView.setVisibility(View.GONE);
					return;
				}
				
				mFaceView.setVisibility(View.VISIBLE);
				
			}
		});

		setListener();
	}

	@Override
	protected void setListener() {
		
		ivback.setOnClickListener(this);
		addContent.setOnClickListener(this);
		gotoPreviewBtn.setOnClickListener(this);
		mFaceView.setOnClickListener(this);
		
		// The same activity serves posts and comments; only the title text differs here.
		if (PostService.isAddPost(typeOfAdd)) {
			tvTitle.setText(getString(R.string.posts_add_title));
		} else {
			tvTitle.setText(getString(R.string.posts_comment_add_title));
		}

	}
	

	@Override
	public void onClick(View _view) {
		switch (_view.getId()) {
		
		case R.id.bt_addTxt:
			addTxt(null);
			
			break;
		case R.id.bt_addImg:
			// At the limit, the picker is not opened. The button is made unclickable while the
			// toast is raised and clickable again right after.
			if(imgList.size() >= PostGlobal.POST_IMAGE_COUNT_LIMIT){
				tvaddImg.setClickable(false);
				MyToastUtil.showToast(this, String.format(getString(R.string.post_add_image_limit), PostGlobal.POST_IMAGE_COUNT_LIMIT), 0);
				tvaddImg.setClickable(true);
			}else {
				addImg();
			}
			
			break;
		case R.id.bt_addMeeting:
			// Stored in the field because addPostURLItem later builds its PostEmbedModel from the
			// current type.
			type= 1;
			addPostEmbedItem(type);
			dissmisPupupWindow();
			break;
		
		case R.id.bt_addProduct:
			type= 2;
			addPostEmbedItem(type);
			dissmisPupupWindow();
			break;
			
		case R.id.bt_addURL:
			addPostURLItem();
			dissmisPupupWindow();
			break;
			
		case R.id.bt_addPoll:
			addPoll();
			break;
			
		// popUpWindow toggles, so cancel closes the menu that is showing.
		case R.id.bt_cancel:
			popUpWindow();
			break;
		case R.id.ll_add_content:
			// Tapping the bottom add area resets insertion mode, so the next item is appended at
			// the end.
			isAddTop=false;
			popUpWindow();
			break;
		case R.id.addpost_back:
			onBackPressed();
			break;
			
		case R.id.goto_previewView:
			
			// Closes the keyboard before validation toasts or the preview transition.
			hideCommonSoftInputWindow();
			
			// checkPost validates and fills postContentData on success, and go2Preview sends that
			// list, so the two must run in this order.
			if (PostService.isAddPost(typeOfAdd)){
				if(checkPost()) {
					go2Preview();
				}
			} else {
				boolean postHaveBedeleted= false;
				
				if(postHaveBedeleted){
					new CommonDialog(this).setMessage(getString(R.string.post_have_deleted)).setPositiveButton(getString(R.string.ok), new OnClickCallback() {
						
						@Override
						public void onClick() {
							onBackPressed();
						}
					});
					
				}else if(checkPost()) {
					go2Preview();
				}
			}
			break;
			
		case R.id.iv_post_face:
			emojiHandler();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Switches between the emoji panel and the soft keyboard. The face icon shows the mode that
	 * the next tap will switch to.
	 */
	private void emojiHandler(){
		
		if(mFaceLayout.isShown()){
			mFaceLayout.setVisibility(View.GONE);
			showSoftInputWindow();
			mFaceView.setImageResource(R.drawable.chat_smile);
		}else{
			hideSoftInputWindow();
			// The panel appears 100 ms after the keyboard hide request rather than in the same
			// frame.
			mFaceLayout.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mFaceLayout.setVisibility(View.VISIBLE);
				}
			}, 100L);
			
			mFaceView.setImageResource(R.drawable.chat_keyboard);
		}
	}
	
	
	/**
	 * Serializes the current views into postContentData and stores that list. Images are saved as
	 * image-loader disk cache paths, not as the URIs shown.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		int childCount= addContentLayout.getChildCount();
		getPostContent(childCount);
		outState.putSerializable("post_content", postContentData);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		// The saved list replaces the field. setDesc then appends rebuilt items after whatever
		// onCreate already created, such as the initial empty text item.
		postContentData= (ArrayList<PostContentModel>) savedInstanceState.getSerializable("post_content");
		setDesc();
		
	}
	
	private void addImg() {
		Intent intent = new Intent();
		intent.setClass(this, SelectPictureActivity.class);
		// Sends the limit and the current image count, so the picker knows how many more may be
		// chosen; the result returns through onActivityResult under PIC_SELECT.
		intent.putExtra("image_select_size", PostGlobal.POST_IMAGE_COUNT_LIMIT);
		intent.putExtra("post_added_image_size", imgList.size());
		startActivityForResult(intent, PIC_SELECT);
		overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);
		dissmisPupupWindow();
	}
	
	/**
	 * Sends postContentData as it stands, so it must follow a successful checkPost. Request code
	 * 12 makes onActivityResult close this screen when the preview returns OK with data.
	 */
	private void go2Preview(){

		Intent intent = new Intent();
		intent.setClass(this, PostPreviewActivity.class);
		Bundle bunlde = new Bundle();
		bunlde.putSerializable("local_post_data", postContentData);
			
		intent.putExtra("add_post_or_add_comment", typeOfAdd);
		if( !PostService.isAddPost(typeOfAdd) ) {
			intent.putExtra("parent_id", parentPostId);
			intent.putExtra("parent_account_id", postAccountId);
		} 
		intent.putExtras(bunlde);
		startActivityForResult(intent, 12);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		
	}
	
	private boolean checkPost(){
		
		// The list is cleared first, so a failed validation leaves it empty instead of holding an
		// earlier snapshot.
		postContentData.clear();
		boolean isEmptyPost= true;
		
		int childCount= addContentLayout.getChildCount();
		
		// the post counts as empty only when every item is an empty text item
		for (int i = 0; i < childCount; i++) {
			View childView= addContentLayout.getChildAt(i);
			// Every item's tag was set from a PostGlobal int constant, so its string form parses
			// back to the same type value.
			int contentType= Integer.valueOf(childView.getTag().toString());
			
			if(contentType != PostGlobal.POST_CONTENT_TYPE_TEXT){
				isEmptyPost= false;
				break;
			}else {
				EmojiconEditText text= (EmojiconEditText) childView.findViewById(R.id.tv_txtDescription);
				String content = text.getText().toString().trim();
				if (!TextUtils.isEmpty(content)){
					isEmptyPost =false;
					break;
				}
			}
		}
		
		// With zero children, the loop never runs and the post also counts as empty.
		if(isEmptyPost){
			
			if (PostService.isAddPost(typeOfAdd)) {
				MyToastUtil.showToast(this, R.string.have_not_added_post, 0);
			} else {
				MyToastUtil.showToast(this, R.string.have_not_added_comment, 0);
			}
			return false;
				
		}
		
		// Polls are checked in layout order, and the first failing poll raises its toast and
		// stops.
		for (int i = 0; i < childCount; i++) {
			View childView= addContentLayout.getChildAt(i);
			int contentType= Integer.valueOf(childView.getTag().toString());
			if(contentType==PostGlobal.POST_CONTENT_TYPE_POLL){
				
				EmojiconEditText mPollQuestionView= (EmojiconEditText) childView.findViewById(R.id.eet_poll_question);
				LinearLayout addPollAnswerContent = (LinearLayout) childView.findViewById(R.id.addPollAnswerContentLayout);
				EditText etPollValidDays = (EditText) childView.findViewById(R.id.et_valid_days);
				// A blank or non-numeric days field parses to 0, which then fails the 1 to 300
				// range check.
				int mValidDays = parseValidDays(etPollValidDays.getText().toString());
				
				
				String questionContent= mPollQuestionView.getText().toString().trim();
				boolean questionContentIsEmpty = TextUtils.isEmpty(questionContent);
				
				
				//check at least two non-empty answers
				int childPollAnswerCount= addPollAnswerContent.getChildCount();
				int realChildPollAnswerCount = 0;
				for (int j = 0; j < childPollAnswerCount; j++) {
					
					View childAnswerView= addPollAnswerContent.getChildAt(j);
					EmojiconEditText answerText= (EmojiconEditText) childAnswerView.findViewById(R.id.eet_poll_answer);
					String answerContent = answerText.getText().toString().trim();
					
					if (!TextUtils.isEmpty(answerContent)){
						realChildPollAnswerCount++;
					}
					
				}
				
				// Empty answer rows are ignored. Rows "Yes", "" and "No" count as 2 and pass, as
				// long as the question is non-empty.
				if(realChildPollAnswerCount < 2 || questionContentIsEmpty){
					MyToastUtil.showToast(this, R.string.post_add_poll_rule, 0);
					return false;
				}
				
				//check valid days
				if(mValidDays>300 || mValidDays < 1){
					MyToastUtil.showToast(this, R.string.post_poll_valid_days_rule, 0);
					return false;
				}
			}
		}
		
		// Serialization happens only after every check has passed.
		getPostContent(childCount);
		return true;
		
	}

	/**
	 * Walks the children in layout order and turns each one into a PostContentModel. Text items
	 * that trim to empty are dropped; image, embed and poll items are always added.
	 */
	private void getPostContent(int childCount){

		// The null case covers a list replaced by onRestoreInstanceState from the bundle.
		if (postContentData != null) {
			postContentData.clear();
		} else {
			postContentData= new ArrayList<PostContentModel>(0);
		}

		for (int i = 0; i < childCount; i++) {
			PostContentModel postContentModel = new PostContentModel();
			View view = addContentLayout.getChildAt(i);
			int contentType= Integer.valueOf(view.getTag().toString());
			postContentModel.setType(contentType);
			
			if(contentType == PostGlobal.POST_CONTENT_TYPE_TEXT){
				
				EmojiconEditText text = (EmojiconEditText) view.findViewById(R.id.tv_txtDescription);
				String content = text.getText().toString().trim();
				
				if (!TextUtils.isEmpty(content)) {
					postContentModel.setContent(content);
					postContentData.add(postContentModel);
				} 
				
			}else if(contentType == PostGlobal.POST_CONTENT_TYPE_IMG){
				
				ImageView mImgView = (ImageView) view.findViewById(R.id.iv_image);
				String imgPath= mImgView.getTag().toString();
				postContentModel.setContent(ImageLoaderUtil.getInstance().getDiskCache().get(imgPath).getAbsolutePath());
				postContentData.add(postContentModel);
				
			}else if(contentType == PostGlobal.POST_CONTENT_TYPE_EMBED){
				
				ImageView mTitleImg= (ImageView) view.findViewById(R.id.iv_embed_action_pic);
				// addEmbedLayout stored the embed JSON on this image view's tag, so it is copied
				// unchanged.
				String jsonContent= mTitleImg.getTag().toString();
				postContentModel.setContent(jsonContent);
				postContentData.add(postContentModel);
				
			}else if(contentType == PostGlobal.POST_CONTENT_TYPE_POLL){
				
				// These starting values are overwritten below from the radio button and the check
				// box.
				int isMultiplePoll = PostGlobal.POST_POLL_CHOICE_TYPE_IS_MULTIPLE;
				boolean isAnonymousPoll = true; 
				
				EmojiconEditText mPollQuestionView= (EmojiconEditText) view.findViewById(R.id.eet_poll_question);
				RadioButton pollChoiceIsMultiple= (RadioButton) view.findViewById(R.id.radio_choice_poll_is_multiple);
				LinearLayout addPollAnswerContent = (LinearLayout) view.findViewById(R.id.addPollAnswerContentLayout);
				EditText etPollValidDays = (EditText) view.findViewById(R.id.et_valid_days);
				CheckBox anonymousCheckBox = (CheckBox) view.findViewById(R.id.cb_anonymous);
				
				
				String pollQuestionStr= mPollQuestionView.getText().toString().trim();
				int mValidDays = parseValidDays(etPollValidDays.getText().toString());
				// A checked "multiple" radio button selects the multiple-choice constant;
				// otherwise the single-choice one.
				isMultiplePoll = pollChoiceIsMultiple.isChecked()? PostGlobal.POST_POLL_CHOICE_TYPE_IS_MULTIPLE : PostGlobal.POST_POLL_CHOICE_TYPE_IS_SINGLE;
				isAnonymousPoll = anonymousCheckBox.isChecked() ? true:false; 
				
				
				// The JSON carries the trimmed question, the non-empty answers in order, the
				// choice type, the days and the anonymous flag.
				String content = wrapPollData2JsonString(pollQuestionStr, addPollAnswerContent, isMultiplePoll, mValidDays, isAnonymousPoll);
				
				postContentModel.setContent(content);
				postContentData.add(postContentModel);
			}
		}
	}
	
	/**
	 * Turns "7" into 7. Empty text, non-digits and values outside the int range all throw
	 * NumberFormatException and give 0.
	 */
	private int parseValidDays(String _text) {
		try {
			return Integer.valueOf(_text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	private void addReceiver(){
		
		// Listens for three kinds of broadcast: deletion of a post, search results for meetings,
		// products and posts, and search failures.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com_lorsato_fragment_MainTabFmPost_action_del_post");
		filter.addAction("action_post_embed_meeting");
		filter.addAction("action_post_embed_product");
		filter.addAction("post_notidy_meeting_not_exist");
		filter.addAction("post_notidy_product_not_exist");
		filter.addAction("post_notidy_post_not_exist");
		filter.addAction("action_post_embed_meeting_url");
		filter.addAction("action_post_embed_product_url");
		filter.addAction("action_post_embed_post_url");
		filter.addAction("post_notidy_product_review_or_rejected");
		filter.addAction("post_notidy_meeting_review_or_rejected");
		// From API 33, a runtime receiver must declare whether it is exported, so
		// RECEIVER_NOT_EXPORTED is passed. Older versions guard it with a permission string
		// instead. onDestroy unregisters it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
		
	}
	
	protected void showPostDeleteDialog() {
		
		// The dialog cannot be cancelled. OK goes through onBackPressed, which can still ask to
		// discard when items remain and isShowCancelDialog is true.
		new CommonDialog(this).setMessage(getString(R.string.post_have_deleted)).setCancel(false)
							.setPositiveButton(getString(R.string.ok), new OnClickCallback() {
			
					@Override
					public void onClick() {
						onBackPressed();
					}
		}).show();
		
	}
	
	@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
	private void addTxt(String _inputDialogContentStr) {
		
		// Creates one text item; the argument presets its text on restore and is null otherwise.
		View view = LayoutInflater.from(this).inflate(R.layout.post_addpost_txtitem, null);
		final EmojiconEditText mDescView = (EmojiconEditText) view.findViewById(R.id.tv_txtDescription);
		// Registered at once so emoji input reaches the new field even before its focus listener
		// fires.
		setEmojiconView(mDescView);
		
		if (_inputDialogContentStr != null) {
			mDescView.setText(_inputDialogContentStr);
		}
		
		view.setTag(PostGlobal.POST_CONTENT_TYPE_TEXT);
		final ImageView mDelView = (ImageView) view.findViewById(R.id.iv_delete);
		final ImageView mAddView = (ImageView) view.findViewById(R.id.iv_add);
		
		mDelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the view is removed; text items hold no other state to clear.
				addContentLayout.removeView(view);
			}
		});
		
		// Touching the field closes the emoji panel. Returning false lets the edit text still
		// handle the touch for cursor and focus.
		mDescView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mFaceLayout.setVisibility(View.GONE);
				mFaceView.setImageResource(R.drawable.chat_smile);
				return false;
			}
		});
		
		// Gaining focus re-targets emoji input to this field; losing focus hides the keyboard and
		// the emoji panel.
		mDescView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (hasFocus) {
					setEmojiconView(mDescView);
					mFaceView.setImageResource(R.drawable.chat_smile);
					mFaceView.setVisibility(View.VISIBLE);
				} else {
					hideSoftInputWindow();
					mFaceLayout.setVisibility(View.GONE);
				}
			}
		});
		
		mAddView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records this item's current index. addView at that index then places the new
				// item directly above this one.
				contentPosition =addContentLayout.indexOfChild(view);
				isAddTop= true;
				popUpWindow();
			}
		});
		
		
		LayoutParams lp= new LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
		// Sets margins of 5 dp on the sides, 10 dp on top and none at the bottom; the image, embed
		// and poll items use the same values.
		int margin= DisplayUtils.dip2px(this, 5);
		lp.setMargins(margin, 2* margin, margin, 0);
		view.setLayoutParams(lp);
		
		if (isAddTop) {
			addContentLayout.addView(view, contentPosition); 
		}else {
			addContentLayout.addView(view); 
		}
		
		// Scrolls to the bottom, then focuses the new field and opens the keyboard. The menu is
		// closed last.
		contentSv.fullScroll(ScrollView.FOCUS_DOWN);
		mDescView.requestFocus();
		
		if(mFaceLayout.isShown()){
			mFaceView.setImageResource(R.drawable.chat_keyboard);
		}
		showSoftInputWindow();
		dissmisPupupWindow();
		
	}
	
	private void addPoll() {
		
		// A one-element array lets both arrow listeners write a shared value, since anonymous
		// classes can only capture effectively final locals.
		final String content[]= new String[1];
		
		View view = LayoutInflater.from(this).inflate(R.layout.post_addpost_pollitem, null);
		final EmojiconEditText mPollQuestionView = (EmojiconEditText) view.findViewById(R.id.eet_poll_question);
		LinearLayout addPollAnswerLayout = (LinearLayout) view.findViewById(R.id.ll_poll_add_answer_content);
		final TextView tvCountView = (TextView) view.findViewById(R.id.tv_word_count);
		final LinearLayout addPollAnswerContent = (LinearLayout) view.findViewById(R.id.addPollAnswerContentLayout);
		ImageView mMaxPollValidDaysUpView = (ImageView) view.findViewById(R.id.iv_up_valid_days);
		ImageView mMaxPollValidDaysDownView = (ImageView) view.findViewById(R.id.iv_down_valid_days);
		
		final EditText etPollValidDays = (EditText) view.findViewById(R.id.et_valid_days);
		
		// The question is capped at 900 characters, and the counter is formatted with the current
		// length and 900.
		mPollQuestionView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(900) });
		tvCountView.setText(String.format(getString(R.string.count_word), 0, 900));
		
		mPollQuestionView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tvCountView.setText(String.format(getString(R.string.count_word), s.length(), 900));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Up adds one with no upper cap: a blank field becomes 1. checkPost rejects anything above
		// 300.
		mMaxPollValidDaysUpView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				content[0] = etPollValidDays.getText().toString();
				int mValidDays = parseValidDays(content[0]);
				etPollValidDays.setText(String.valueOf(mValidDays + 1));
			}
		});
		
		mMaxPollValidDaysDownView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				content[0] = etPollValidDays.getText().toString();
				int mValidDays = parseValidDays(content[0]);
				// Down stops at 0, but 0 still fails checkPost's range of 1 to 300.
				if(mValidDays>0){
					etPollValidDays.setText(String.valueOf(mValidDays - 1));
				}
			}
		});
		
		addPollAnswerLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addPollAnswerItem(addPollAnswerContent);
			}
		});
		
		// Two answer rows are created at the start, the minimum number of non-empty answers that
		// checkPost accepts.
		addPollAnswerItem(addPollAnswerContent);
		addPollAnswerItem(addPollAnswerContent);
		
		
		// addPollAnswerItem re-targeted emoji input to the last answer row, so it is pointed back
		// at the question here.
		setEmojiconView(mPollQuestionView);
		view.setTag(PostGlobal.POST_CONTENT_TYPE_POLL);
		ImageView mDelView = (ImageView) view.findViewById(R.id.iv_delete);
		ImageView  mAddView = (ImageView) view.findViewById(R.id.iv_add);
		
		mDelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addContentLayout.removeView(view);
			}
		});
		
		// Like the other items, this records the poll's index so the next item is inserted above
		// it.
		mAddView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentPosition =addContentLayout.indexOfChild(view);
				isAddTop= true;
				popUpWindow();

			}
		});
		
		mPollQuestionView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mFaceLayout.setVisibility(View.GONE);
				mFaceView.setImageResource(R.drawable.chat_smile);
				return false;
			}
		});
		
		mPollQuestionView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setEmojiconView(mPollQuestionView);
					mFaceView.setImageResource(R.drawable.chat_smile);
					mFaceView.setVisibility(View.VISIBLE);
				} else {
					hideSoftInputWindow();
					mFaceLayout.setVisibility(View.GONE);
				}
			}
		});
		
		LayoutParams lp= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin= DisplayUtils.dip2px(this, 5);
		lp.setMargins(margin, 2* margin, margin, 0);
		view.setLayoutParams(lp);
		
		if (isAddTop) {
			addContentLayout.addView(view, contentPosition);
		}else {
			addContentLayout.addView(view);
		}
		
		contentSv.fullScroll(ScrollView.FOCUS_DOWN);
		// The question takes focus after the answer rows requested it, so the cursor starts in the
		// question.
		mPollQuestionView.requestFocus();
		
		if(mFaceLayout.isShown()){
			mFaceView.setImageResource(R.drawable.chat_keyboard);
		}
		showSoftInputWindow();
		dissmisPupupWindow();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both outcomes need RESULT_OK and non-null data. A preview that returns OK with no intent
		// leaves this screen open.
		if(resultCode == RESULT_OK && data != null){
			
			if (requestCode==PIC_SELECT) {
				handleContentView(data);
			} else if (requestCode== 12) {
				// The post was handed off by the preview, so the discard dialog is switched off
				// before closing.
				isShowCancelDialog = false;
				onBackPressed();
			}
			
		}
	}
	
	@SuppressLint("InflateParams")
	private void handleContentView(Intent data){
		
		ArrayList<Uri> imgUrls =(ArrayList<Uri>) data.getSerializableExtra("images");
		final ArrayList<String> imgPath= new ArrayList<String>(0);
		
		for(Uri uri: imgUrls){
			imgPath.add("file://" + uri.getPath());
		}
		
		
		if(!imgPath.isEmpty()){
			// Images are added one at a time until the limit is reached. With a limit of 9, 7
			// present and 4 picked, two are added and the limit toast appears.
			if (imgList.size() < PostGlobal.POST_IMAGE_COUNT_LIMIT) {
				for (int i = 0; i < imgPath.size(); i++) {
					if (imgList.size() >= PostGlobal.POST_IMAGE_COUNT_LIMIT) {
						MyToastUtil.showToast(this, String.format(getString(R.string.post_add_image_limit), PostGlobal.POST_IMAGE_COUNT_LIMIT), 0);
						break;
					}else {
						imgList.add(imgPath.get(i));
						addImgLayout(imgPath.get(i));
					}
				}
				contentSv.fullScroll(ScrollView.FOCUS_DOWN);
			}else {
				MyToastUtil.showToast(this, String.format(getString(R.string.post_add_image_limit), PostGlobal.POST_IMAGE_COUNT_LIMIT), 0);
			}
		}
	}
	
	@SuppressLint("InflateParams")
	private void addImgLayout(final String imgPath){
		
		final View imgItemView = LayoutInflater.from(this).inflate(R.layout.product_add_item_image, null);
		ImageView  mDelView= (ImageView) imgItemView.findViewById(R.id.iv_delete);
		ImageView  mAddView= (ImageView) imgItemView.findViewById(R.id.iv_add);
		imgItemView.setTag(PostGlobal.POST_CONTENT_TYPE_IMG);
		
		mDelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addContentLayout.removeView(imgItemView);
				imgList.remove(imgPath);
			}
		});
		
		mAddView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				contentPosition =addContentLayout.indexOfChild(imgItemView);
				isAddTop= true;
				popUpWindow();

			}
		});
		
		final ImageView mImgView = (ImageView) imgItemView.findViewById(R.id.iv_image);
		// The path is kept on the image view's tag, where getPostContent reads it back.
		mImgView.setTag(imgPath);
		ViewGroup.LayoutParams ivParams = mImgView.getLayoutParams();
		// Sets a square side of half the screen width minus 100 px; a 1080 px screen gives 490 px.
		ivParams.height = (Common.getScreenWidth(this)-100)/2;
		ivParams.width = (Common.getScreenWidth(this)-100)/2;
		mImgView.setLayoutParams(ivParams);
		
		// ImgDisplayListener scales the loaded bitmap to fit this square once it arrives.
		ImageLoaderUtil.getInstance().displayImage(imgPath, mImgView, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(),new ImgDisplayListener());
		
		mImgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostAddActivity.this, ImagesViewActivity.class);
				intent.putExtra("image_url", imgList);
				// indexOf finds the first match, so if the same path was added twice, both copies
				// open the viewer at the first one.
				intent.putExtra("current_img", imgList.indexOf(imgPath));
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
			}
		});
		
		LayoutParams lp= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin= DisplayUtils.dip2px(this, 5);
		lp.setMargins(margin, 2* margin, margin, 0);
		imgItemView.setLayoutParams(lp);
		if(isAddTop){
			addContentLayout.addView(imgItemView, contentPosition); 
		}else {
			addContentLayout.addView(imgItemView); 
		}
		
	}
	
	/**
	 * Asks for a numeric meeting id (type 1) or product id (any other type) and sends a search
	 * request to the server. The result arrives later as a broadcast.
	 */
	private void addPostEmbedItem(final int type){
		
		final CommonDialog postDialog= new CommonDialog(this);
		
		String title;
		String hint;
		
		if(type== 1){
			title= getResources().getString(R.string.meeting_add);
			hint= getResources().getString(R.string.meeting_input_id);
		}else {
			title= getResources().getString(R.string.product_add);
			hint= getResources().getString(R.string.product_input_id);
		}
		
		postDialog.setTitle(title);
		postDialog.setEditable(true);
		postDialog.setHint(hint);
		// The number-only keyboard keeps the text parseable by Long.parseLong below.
		postDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		postDialog.setPositiveButton(getString(R.string.confirm), new OnClickCallback() {
			
			@Override
			public void onClick() {
				if( DeviceUtil.isNetConnected(PostAddActivity.this) ) {
					
					
					String idText= postDialog.getContent().trim();
					
					// An empty id does nothing and sends no request.
					if(!TextUtils.isEmpty(idText)){
						long id= Long.parseLong(idText);
						if(type== 1){
							LorsatoApp.getInstance(PostAddActivity.this).getRoot().getC2SCtrl().postSearchEmbedDetails(C2S_PostSearchEmbedDetails.TYPE_FOR_MEETING, id);
						}else {
							LorsatoApp.getInstance(PostAddActivity.this).getRoot().getC2SCtrl().postSearchEmbedDetails(C2S_PostSearchEmbedDetails.TYPE_FOR_PRODUCT, id);
						}
						
						// The receiver stops this progress dialog when a result or failure
						// broadcast arrives.
						showProgressDialog(getString(R.string.searching));
					}
					
					
				} else {
					Toast.makeText(PostAddActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		postDialog.setNegativeButton(getString(R.string.cancel), null);
		postDialog.show();
		
	}
	
	/**
	 * Builds an embed item from its JSON. If parsing fails, the map stays null and the item is
	 * still added, but without its title, details or image.
	 */
	private void addEmbedLayout(String jsonContent){
		
		final View embedItemView = LayoutInflater.from(this).inflate(R.layout.post_embed_item, null);
		TextView mTitleView = (TextView) embedItemView.findViewById(R.id.tv_embed_title);
		ImageView mTitleImg = (ImageView) embedItemView.findViewById(R.id.iv_embed_action_pic);
		TextView  mContent = (TextView) embedItemView.findViewById(R.id.tv_embed_details);
		ImageView mDelView = (ImageView) embedItemView.findViewById(R.id.iv_delete);
		ImageView mAddView = (ImageView) embedItemView.findViewById(R.id.iv_add);
		embedItemView.setTag(PostGlobal.POST_CONTENT_TYPE_EMBED);
		
		Map<String, String> embedData =null;
		try {
			embedData = JsonHelper.toMap(jsonContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(embedData != null && embedData.size()> 0){
			String Title=embedData.get("shareTitle");
			// Each shareType gets its own title prefix. Types 7 to 9 show a "no title" string when
			// the title is empty, and unlisted types keep the raw title.
			int shareType= Integer.parseInt(embedData.get("shareType"));
			
			switch (shareType) {
			case 1:
				Title =getResources().getString(R.string.post_add_meeting_title)+Title;
				break; 
				
			case 2:
				Title =getResources().getString(R.string.post_add_product_title)+Title;
				break; 
				
			case 4:
				Title =getResources().getString(R.string.post_meeting_url)+Title;
				break; 
				
			case 5:
				Title =getResources().getString(R.string.post_product_url)+Title;
				break; 
				
			case 6:
				Title =getResources().getString(R.string.post_post_url)+Title;
				break; 
				
			case 7:
				if(TextUtils.isEmpty(Title)){
					Title =getResources().getString(R.string.post_url_no_title);
				} else {
					Title= getResources().getString(R.string.post_wechat_url)+Title;
				}
				break; 
				
			case 8:
				if(TextUtils.isEmpty(Title)){
					Title =getResources().getString(R.string.post_url_no_title);
				} else {
					Title= getResources().getString(R.string.post_weibo_url)+Title;
				}
				break; 
				
			case 9:
				if(TextUtils.isEmpty(Title)){
					Title =getResources().getString(R.string.post_url_no_title);
				} else {
					Title= getResources().getString(R.string.post_url)+Title;
				}
				break; 
				
				default:
					break;
			}
			
			
			mTitleView.setText(Title);
			mContent.setText(embedData.get("shareContent"));
			String imgUrl = embedData.get("shareImageUrl");
			ImageLoaderUtil.getInstance().displayImage(imgUrl, mTitleImg, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(
					(byte) 6));
		}
		
		mDelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addContentLayout.removeView(embedItemView);
			}
		});
		
		mAddView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				contentPosition =addContentLayout.indexOfChild(embedItemView);
				isAddTop= true;
				popUpWindow();

			}
		});
		
		mTitleImg.setScaleType(ScaleType.CENTER_CROP);
		// Keeps the exact JSON on the image view, where getPostContent reads it back as the item's
		// content.
		mTitleImg.setTag(jsonContent);
		
		LayoutParams lp= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin= DisplayUtils.dip2px(this, 5);
		lp.setMargins(margin, 2* margin, margin, 0);
		embedItemView.setLayoutParams(lp);
		
		if (isAddTop) {
			addContentLayout.addView(embedItemView, contentPosition);
		}else {
			addContentLayout.addView(embedItemView);
		}
		
	}
	
	/**
	 * Combines the shared embed fields with the type and id from postEmbedModel. With org.json,
	 * putting a null value removes the key, so a meeting found by id leaves shareOriginalUrl out.
	 */
	private String embed2Json(){
		JSONObject postData = new JSONObject();
		try {
			postData.put("shareTitle", embedTitle);
			postData.put("shareContent", embedContent);
			postData.put("shareImageUrl", embedImgUrl);
			postData.put("shareType", postEmbedModel.getType());
			postData.put("shareId", postEmbedModel.getId());
			postData.put("shareOriginalUrl", embedOriginalUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postData.toString();
	}
	
	private String wrapPollData2JsonString(String _pollQuestionStr, LinearLayout _addPollAnswerContent, int _isMultiplePoll, int _mValidDays, boolean _isAnonymousPoll) {
		
		// Sends the question, choice type, anonymous flag and days from the form; the remaining
		// numeric arguments are 0.
		PollQuestionModel pollQuestionModel = new PollQuestionModel(0l, _isMultiplePoll, _isAnonymousPoll, _pollQuestionStr, _mValidDays, 0l, 0, wrapPollAnswer(_addPollAnswerContent));
		return ParsePollQuestionHandle.wrapPollQuestion2Json(pollQuestionModel);
		
	}
	
	/**
	 * Keeps only answers that trim to non-empty, in their row order.
	 */
	private ArrayList<PollAnswerModel> wrapPollAnswer(LinearLayout _addPollAnswerContent) {
		
		ArrayList<PollAnswerModel> pollAnswerModels = new ArrayList<PollAnswerModel>(0);
		for (int i = 0; i < _addPollAnswerContent.getChildCount(); i++) {
			View childPollAnswerView = _addPollAnswerContent.getChildAt(i);
			EmojiconEditText mPollAnswerView = (EmojiconEditText) childPollAnswerView.findViewById(R.id.eet_poll_answer);
			
			String pollAnswerStr = mPollAnswerView.getText().toString().trim();
			if(!TextUtils.isEmpty(pollAnswerStr)){
				PollAnswerModel pollAnswerModel = new PollAnswerModel();
				pollAnswerModel.setAnswer(pollAnswerStr);
				pollAnswerModels.add(pollAnswerModel);
			}
		}
		return pollAnswerModels;
		
	}
	
	
	private void addPostURLItem(){
		
		// This model is built before the dialog from the current type and embed fields.
		// parseWebUrl later sets its type, while the server branches replace it in the receiver.
		postEmbedModel= new PostEmbedModel(type, 0L, embedTitle, 0L, null, embedContent, 0);
		
		final CommonDialog postDialog= new CommonDialog(this);
		
		postDialog.setTitle(getResources().getString(R.string.post_add_url));
		postDialog.setEditable(true);
		postDialog.setHint(getResources().getString(R.string.post_add_url_default));
		
		postDialog.setPositiveButton(getString(R.string.confirm), new OnClickCallback() {
			
			@Override
			public void onClick() {
				if( DeviceUtil.isNetConnected(PostAddActivity.this) ) {
					// Stored in the field because parseWebUrl and the three server parsers all
					// read it.
					embedOriginalUrl= postDialog.getContent().trim();
					if(!TextUtils.isEmpty(embedOriginalUrl) && embedOriginalUrl != null){
						// Old embed values are cleared so that nothing from an earlier embed leaks
						// into this one.
						embedTitle= "";
						embedContent= "";
						embedImgUrl= "";
						
						if(embedOriginalUrl.matches(ShareUtil.getServerUrlPattern() + "post\\?(id=[0-9a-zA-Z]*|ref=[0-9a-zA-Z]*)") || embedOriginalUrl.matches(ShareUtil.getServerUrlPattern() + "\\?pst=[\\w]*")){
							
							// Unlike the product and meeting parsers, this one does not show the
							// progress dialog itself, so it is shown here.
							parsePostUrl();
							showProgressDialog(getString(R.string.post_url_parsing));
							
						}else if(embedOriginalUrl.matches(ShareUtil.getServerUrlPattern() + "product\\?ref=[0-9a-zA-Z]*") || embedOriginalUrl.matches(ShareUtil.getServerUrlPattern() + "\\?prd=[\\w]*")){

							parseProductUrl();
						
						}else if(embedOriginalUrl.matches(ShareUtil.getServerUrlPattern() + "meeting\\?ref=[0-9a-zA-Z]*") || embedOriginalUrl.matches(ShareUtil.getServerUrlPattern() + "\\?mtn=[\\w]*")){
							
							parseMeetingUrl();
							
						}else if(embedOriginalUrl.matches("(http://mp.weixin.qq.com|http://m.weibo.cn)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]") 
									|| embedOriginalUrl.matches("(https://|http://|www)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")){
							
							// The page fetch runs off the main thread. onPostExecute runs on the
							// UI thread and adds the item even when the fetch failed, using
							// whatever fields were set by then.
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									parseWebUrl();
									return null;
								}
								
								@Override
								protected void onPostExecute(Void result) {
									addEmbedLayout(embed2Json());
									stopProgressDialog();
								}
							}.execute();
							showProgressDialog(getString(R.string.post_url_parsing));
							
						}else{
							// The URL matched no pattern, so no request is made.
							hideCommonSoftInputWindow();
							Toast.makeText(PostAddActivity.this, getString(R.string.post_url_invalid), Toast.LENGTH_SHORT).show();
						}
						
					}
	
				} else {
					Toast.makeText(PostAddActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		postDialog.setNegativeButton(getString(R.string.cancel), null);
		postDialog.show();
		
	}
	
	
	private void parsePostUrl() {
		
		Uri postUri = Uri.parse(embedOriginalUrl);
		
		// Only the first id from the parsed share URL is sent.
		Long[] postIds = ParseShareUrlUtil.parsePostShareUrl(postUri);
		
		LorsatoApp.getInstance(PostAddActivity.this).getRoot().getC2SCtrl().postSearchEmbedDetails(C2S_PostSearchEmbedDetails.TYPE_FOR_POST_URL, postIds[0]);
	}
	
	private void parseProductUrl() {
		Uri productUri= Uri.parse(embedOriginalUrl);
		Long[] productIds= ParseShareUrlUtil.parseProductShareUrl(productUri);
		
		LorsatoApp.getInstance(PostAddActivity.this).getRoot().getC2SCtrl().postSearchEmbedDetails(C2S_PostSearchEmbedDetails.TYPE_FOR_PRODUCT_URL, productIds[0]);
		showProgressDialog(getString(R.string.post_url_parsing));
	}
	
	private void parseMeetingUrl() {
		Uri meetingUri= Uri.parse(embedOriginalUrl);
		Long[] meetingIds= ParseShareUrlUtil.parseMeetingShareUrl(meetingUri);
		
		LorsatoApp.getInstance(PostAddActivity.this).getRoot().getC2SCtrl().postSearchEmbedDetails(C2S_PostSearchEmbedDetails.TYPE_FOR_MEETING_URL, meetingIds[0]);
		showProgressDialog(getString(R.string.post_url_parsing));
	}
	
	/**
	 * Runs on the AsyncTask's background thread. It writes the embed fields and postEmbedModel's
	 * type, which onPostExecute reads after it returns.
	 */
	private void parseWebUrl() {
		
		try {
			if (!embedOriginalUrl.startsWith("http://")&&!embedOriginalUrl.startsWith("https://")) {
				embedOriginalUrl = "http://" + embedOriginalUrl;
	        }
			
			// Sets the type by host substring: 7 and 8 for two specific hosts and 9 for any other
			// page. addEmbedLayout picks the title prefix from this value.
			if (embedOriginalUrl.contains("mp.weixin.qq.com")) {
				postEmbedModel.setType(7);
			} else if (embedOriginalUrl.contains("m.weibo.cn")) {
				postEmbedModel.setType(8);
			} else {
				postEmbedModel.setType(9);
			}
			
			// Jsoup fetches and parses the page with a 10 000 ms timeout. An IOException skips to
			// the catch and keeps the fields set so far.
			Document document = Jsoup.parse(new URL(embedOriginalUrl), 10000);
			
			// Takes the first title element whose own text is non-empty.
			Elements titleElements = document.getElementsByTag("title");
			
			if (titleElements != null && titleElements.size() > 0) {
				
				int len = titleElements.size();
				 for (int i = 0; i < len; i++) {
					Element titleElement = titleElements.get(i);
					if (titleElement != null) {
						embedTitle = titleElement.ownText();
						if (!Validator.isEmpty(embedTitle)) {
							break;
						}
					}
				}
			}
			
			// An element with id js_content is tried first for the description.
			Element contentElement = document.getElementById("js_content");
			
			if (contentElement != null) {
				embedContent = contentElement.text();
			}
			if (Validator.isEmpty(embedContent)) {
				// fall back to the first non-empty text of these tags
				String[] fbContentIds = new String[] {
						"p", 
						"span", 
						"label",
						};
				for (String fbContentId : fbContentIds) {
					Elements ps = document.select(fbContentId);
					for (Element p : ps) {
						embedContent = p.ownText();
						if (!Validator.isEmpty(embedContent)) {
							break;
						}
					}
					if (!Validator.isEmpty(embedContent)) {
						break;
					}
				}
			}
			// When the page has no title, the description serves as the title.
			if (Validator.isEmpty(embedTitle) && !Validator.isEmpty(embedContent)) {
				embedTitle = embedContent;
			}
			
			// The first pass looks only at images with a non-empty data-s attribute and takes
			// their data-src. The second pass takes the first non-empty src.
			Elements srcLinks = document.select("img");
			for (Element link : srcLinks) {
				if (Validator.isEmpty(link.attr("data-s"))) {
					continue;
				}
				embedImgUrl = link.attr("data-src");
				if (!Validator.isEmpty(embedImgUrl)) {
					break;
				}
			}
			if (Validator.isEmpty(embedImgUrl)) {
				for (Element link : srcLinks) {
					if (!Validator.isEmpty(link.attr("src"))) {
						embedImgUrl = link.attr("src");
					}
					if (!Validator.isEmpty(embedImgUrl)) {
						break;
					}
				}
			}
			if (Validator.isEmpty(embedImgUrl)) {
				embedImgUrl= "drawable://2130837590";
			} else if (embedImgUrl.startsWith("//")) {
				embedImgUrl = "http:" + embedImgUrl;
			}
				
			// Any other URL that is not http or https, such as a relative "/img/a.png", is
			// replaced by the same drawable URI.
			if (!embedImgUrl.startsWith("http://") && 
					!embedImgUrl.startsWith("https://")) {
				embedImgUrl = "drawable://2130837590";
			}
			
		} catch (IOException _e ) {
			_e.printStackTrace();
		}
		
	}
	
	@SuppressLint("InflateParams")
	private void popUpWindow(){

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView= getCurrentFocus();
		
		if (focusView != null) {
			inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
		
		if (contentView == null) {
			contentView = LayoutInflater.from(this).inflate(R.layout.addpost_popup, null);
			addPostItemPopup = new MenuPopup(contentView, android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT, true);
			addPostItemPopup.setAnimationStyle(R.style.add_content_dialog);
			addPostItemPopup.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					android.view.WindowManager.LayoutParams lp= getWindow().getAttributes();
					lp.alpha=1f;
					getWindow().setAttributes(lp);
				}
			});
			
			Button tvcancel = (Button) contentView.findViewById(R.id.bt_cancel);
			// Kept as a field because onClick switches this button's clickability while showing
			// the limit toast.
			tvaddImg = (Button) contentView.findViewById(R.id.bt_addImg);
			Button tvaddTxt = (Button) contentView.findViewById(R.id.bt_addTxt);
			Button tvaddMeeting = (Button) contentView.findViewById(R.id.bt_addMeeting);
			Button tvaddProduct = (Button) contentView.findViewById(R.id.bt_addProduct);
			Button tvaddURL = (Button) contentView.findViewById(R.id.bt_addURL);
			Button tvaddPoll = (Button) contentView.findViewById(R.id.bt_addPoll);
			
			// Comments offer only the text and image buttons.
			if(!PostService.isAddPost(typeOfAdd)){
				tvaddMeeting.setVisibility(View.GONE);
				tvaddProduct.setVisibility(View.GONE);
				tvaddURL.setVisibility(View.GONE);
				tvaddPoll.setVisibility(View.GONE);
			}
			
			tvcancel.setOnClickListener(this);
			tvaddImg.setOnClickListener(this);
			tvaddTxt.setOnClickListener(this);
			tvaddMeeting.setOnClickListener(this);
			tvaddProduct.setOnClickListener(this);
			tvaddURL.setOnClickListener(this);
			tvaddPoll.setOnClickListener(this);
			
		}
		
		if (addPostItemPopup.isShowing()) {
			
			addPostItemPopup.dismiss();
			
		} else {
			addPostItemPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			addPostItemPopup.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);
			
			// Dims the window to alpha 0.5 while the menu shows; the dismiss listener restores 1.
			android.view.WindowManager.LayoutParams lp= getWindow().getAttributes();
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			lp.alpha=0.5f;
			getWindow().setAttributes(lp);
		}
		
	}
	
	private void dissmisPupupWindow(){
		// Null until popUpWindow has run once; addTxt calls this from onCreate before that.
		if (addPostItemPopup != null) {
			addPostItemPopup.dismiss();
		}
	}
	
	/**
	 * Acts only on the registered emoji target and does nothing before one exists.
	 */
	private void hideSoftInputWindow(){
		
		if (mEmojiconView != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEmojiconView.getWindowToken(), 0);
		}

	}
	
	private void showSoftInputWindow(){
		
		if (mEmojiconView != null) {
			InputMethodManager imm = (InputMethodManager) mEmojiconView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEmojiconView, 0);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addReceiver in onCreate.
		unregisterReceiver(receiver);
		hideSoftInputWindow();
	}
	
	@Override
	public void onBackPressed() {
		
		if(mFaceLayout.isShown()){
			mFaceLayout.setVisibility(View.GONE);
		}
		
		hideSoftInputWindow();
		
		// Any child counts, even the single empty text item from onCreate, so the discard question
		// appears unless the preview has cleared the flag.
		if (addContentLayout.getChildCount() > 0 && isShowCancelDialog) {
			
			new CommonDialog(this).setMessage(getString(R.string.meeting_edit_give_up)).setPositiveButton(getString(R.string.confirm), new OnClickCallback() {

				@Override
				public void onClick() {
					finish();
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}

			}).setNegativeButton(getString(R.string.cancel), null).show();
			
		} else {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}

	/**
	 * The parameter shadows the field, hence the explicit this.
	 */
	private void setEmojiconView(EmojiconEditText mEmojiconView) {
		this.mEmojiconView = mEmojiconView;
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(mEmojiconView);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(mEmojiconView, emojicon);
	}
	
	private void setDesc(){
		
		for (int i = 0; i < postContentData.size(); i++) {
			PostContentModel  postContentModel = postContentData.get(i);
			if(postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_TEXT){
				addTxt(postContentModel.getContent());
			}else if(postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_IMG){
				String imgPath= postContentModel.getContent();
				imgPath= "file://" + imgPath;
				imgList.add(imgPath);
				addImgLayout(imgPath);
			}else if(postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_EMBED){
				String jsonContent= postContentModel.getContent();
				addEmbedLayout(jsonContent);
			}else if(postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_POLL){
				// 投票按getPostContent存下的内容重建：问题、非空答案、单选/多选、匿名和有效天数
				PollQuestionModel pollQuestionModel = ParsePollQuestionHandle.unwrapJson2PollQuestion(postContentModel.getContent());
				// addPoll appends while isAddTop is false, which makes the last child the poll
				// just built.
				addPoll();
				View view = addContentLayout.getChildAt(addContentLayout.getChildCount() - 1);
				((EmojiconEditText) view.findViewById(R.id.eet_poll_question)).setText(pollQuestionModel.getQuestion());
				LinearLayout addPollAnswerContent = (LinearLayout) view.findViewById(R.id.addPollAnswerContentLayout);
				ArrayList<PollAnswerModel> pollAnswerModels = pollQuestionModel.getAllAnswers();
				// addPoll created two answer rows. For four saved answers, rows 3 and 4 are added
				// before their text is set.
				for (int j = 0; j < pollAnswerModels.size(); j++) {
					if (j >= addPollAnswerContent.getChildCount()) {
						addPollAnswerItem(addPollAnswerContent);
					}
					((EmojiconEditText) addPollAnswerContent.getChildAt(j).findViewById(R.id.eet_poll_answer)).setText(pollAnswerModels.get(j).getAnswer());
				}
				((RadioButton) view.findViewById(R.id.radio_choice_poll_is_multiple)).setChecked(pollQuestionModel.getType() == PostGlobal.POST_POLL_CHOICE_TYPE_IS_MULTIPLE);
				((CheckBox) view.findViewById(R.id.cb_anonymous)).setChecked(pollQuestionModel.getbAnonymous());
				((EditText) view.findViewById(R.id.et_valid_days)).setText(String.valueOf(pollQuestionModel.getValidDays()));
			}
		}
		
	}

	private void showProgressDialog(String _message){
		// An existing dialog is reused, so a new message is ignored until stopProgressDialog
		// clears it.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this,_message);
		}
		mProgressDialog.show(true);
		
	}
	
	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Cleared so the next showProgressDialog creates a dialog with its own message.
			mProgressDialog= null;
		}
	}
	
	private void hideCommonSoftInputWindow(){
		
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Uses the input manager's toggle with HIDE_NOT_ALWAYS rather than a window token, so no
		// focused view is needed.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
			
	}

	/**
	 * Adds one answer row to the given poll. Its label is the row count plus one, so the third row
	 * reads "3".
	 */
	private void addPollAnswerItem(final LinearLayout _addPollAnswerContent){
		
		View view = LayoutInflater.from(this).inflate(R.layout.post_addpost_poll_add_answer_item, null);
		final EmojiconEditText mPollAnswerView = (EmojiconEditText) view.findViewById(R.id.eet_poll_answer);
		TextView tvPollAnswerOrder = (TextView) view.findViewById(R.id.tv_answer_order);
		int order = _addPollAnswerContent.getChildCount()+1;
		tvPollAnswerOrder.setText(""+order);
		
		// Emoji input moves to the new answer row; addPoll points it back at the question
		// afterwards.
		setEmojiconView(mPollAnswerView);
		final ImageView mDelView = (ImageView) view.findViewById(R.id.iv_delete_poll_answer);
		
		mDelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// After a removal the labels are renumbered from 1, so deleting row 2 of 3 turns
				// the old "3" into "2".
				_addPollAnswerContent.removeView(view);
				// renumber the remaining answers
				for (int i = 0; i < _addPollAnswerContent.getChildCount(); i++) {
					View childView = _addPollAnswerContent.getChildAt(i);
					TextView mPollAnswerOrderTv = (TextView) childView.findViewById(R.id.tv_answer_order);
					mPollAnswerOrderTv.setText("" + (i+1));
				}
			}
		});
		
		mPollAnswerView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mFaceLayout.setVisibility(View.GONE);
				mFaceView.setImageResource(R.drawable.chat_smile);
				return false;
			}
		});
		
		mPollAnswerView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (hasFocus) {
					setEmojiconView(mPollAnswerView);
					mFaceView.setImageResource(R.drawable.chat_smile);
					mFaceView.setVisibility(View.VISIBLE);
				} else {
					hideSoftInputWindow();
					mFaceLayout.setVisibility(View.GONE);
				}
			}
		});
		
		LayoutParams lp= new LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
		// Answer rows use 3 dp margins: 3 on the sides, 6 on top and none at the bottom.
		int margin= DisplayUtils.dip2px(this, 3);
		lp.setMargins(margin, 2* margin, margin, 0);
		view.setLayoutParams(lp);
		
		_addPollAnswerContent.addView(view); 
		
		contentSv.fullScroll(ScrollView.FOCUS_DOWN);
		mPollAnswerView.requestFocus();
		
		if(mFaceLayout.isShown()){
			mFaceView.setImageResource(R.drawable.chat_keyboard);
		}
		showSoftInputWindow();
		
	}
	
	private BroadcastReceiver receiver= new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context _context, Intent _intent) {
				String action= _intent.getAction();
				switch (action) {
				case "com_lorsato_fragment_MainTabFmPost_action_del_post":
					// While this screen is current, only deletion of the parent post raises the
					// dialog. When another activity is current, any deletion broadcast closes this
					// one through onBackPressed.
					if(LorsatoApp.currentActivity== PostAddActivity.this){
						long deletePostId = _intent.getLongExtra("delete_postId", 0l);
						if (deletePostId == parentPostId) {
							showPostDeleteDialog();
						}
					} else {
						onBackPressed();
					}
					break;
				// The URL and id searches for a meeting share a handler. The content is formatted
				// from the start time and address, and the image URL is built from the id and its
				// title image version.
				case "action_post_embed_meeting_url":
				case "action_post_embed_meeting":
					
					postEmbedModel= (PostEmbedModel) _intent.getSerializableExtra("search_result_data");
					embedTitle= postEmbedModel.getTitle();
					String dateFormat =getString(R.string.meeting_share_date_format);
					String meetingStartTime= DateFormatUtil.getDateTime(postEmbedModel.getStartTime(), dateFormat, PostAddActivity.this);
					embedContent= String.format(getString(R.string.chat_group_share_meeting_content),meetingStartTime, postEmbedModel.getAddress());
					embedImgUrl= AvatarUtil.getMeetingTitleImageUrl(postEmbedModel.getId(),postEmbedModel.getTitleImageVersion());
					
					addEmbedLayout(embed2Json());
					stopProgressDialog();
					break;

				case "action_post_embed_product_url":
				case "action_post_embed_product":
					
					// Product results take title and content straight from the model.
					postEmbedModel= (PostEmbedModel) _intent.getSerializableExtra("search_result_data");
					embedTitle= postEmbedModel.getTitle();
					embedContent= postEmbedModel.getContent();
					embedImgUrl= AvatarUtil.getProductTitleImageUrl(postEmbedModel.getId(),postEmbedModel.getTitleImageVersion());
					addEmbedLayout(embed2Json());
					stopProgressDialog();
					
					break;
				case "action_post_embed_post_url":
					
					// For a post, its title becomes the embed content, and embedTitle stays as
					// addPostURLItem reset it. A title image version of 0 selects the drawable
					// URI.
					postEmbedModel= (PostEmbedModel) _intent.getSerializableExtra("search_result_data");
					embedContent= postEmbedModel.getTitle();
					if(postEmbedModel.getTitleImageVersion()==0){
						embedImgUrl= "drawable://2130837590";
					}else {
						embedImgUrl= AvatarUtil.getPostTitleImageUrl(postEmbedModel.getId(),postEmbedModel.getTitleImageVersion());
					}
					
					addEmbedLayout(embed2Json());
					stopProgressDialog();
					
					break;
					
				// The failure broadcasts only show a toast and close the progress dialog; nothing
				// is added.
				case "post_notidy_meeting_not_exist":
					Toast.makeText(PostAddActivity.this, getString(R.string.post_search_meeting_not_exist), Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;
					
				case "post_notidy_product_not_exist":
					Toast.makeText(PostAddActivity.this, getString(R.string.post_search_product_not_exist), Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;
				case "post_notidy_post_not_exist":
					Toast.makeText(PostAddActivity.this, getString(R.string.post_url_invalid), Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;

				case "post_notidy_product_review_or_rejected":
					Toast.makeText(PostAddActivity.this, getString(R.string.post_search_product_not_been_approved), Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;
					
				case "post_notidy_meeting_review_or_rejected":
					Toast.makeText(PostAddActivity.this, getString(R.string.post_search_meeting_not_been_approved), Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;

				default:
					break;
				}
			}
		};
		
		/**
		 * Scales large bitmaps so the longer side equals the square side. With a side of 490, a
		 * 1960x980 image gets a rate of 0.25 and becomes 490x245. Images within the square keep
		 * rate 1.
		 */
		class ImgDisplayListener extends SimpleImageLoadingListener{
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
			        Bitmap loadedImage) {
			    
			    int width = loadedImage.getWidth();
			    int height = loadedImage.getHeight();
			    // The side is computed with integer division before the float conversion, the same
			    // value as in addImgLayout.
			    float viewWidth= (Common.getScreenWidth(PostAddActivity.this)-100)/2;
		    	float scaleRate=1;

			    if(width> viewWidth || height> viewWidth){
			    	if(width> height){
			    		scaleRate= viewWidth/width;
			    	}else {
			    		scaleRate= viewWidth/height;
			    	}
			    }
			    Matrix matrix = new Matrix();
			    matrix.postScale(scaleRate, scaleRate);
			    Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
			    ImageView image = (ImageView) view;
			    image.setImageBitmap(bitmap);
			    // The view is set to a square of that side whatever the bitmap's aspect ratio.
			    LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams((int)viewWidth, (int)viewWidth);
			    view.setLayoutParams(lp);
			}
		}
}
