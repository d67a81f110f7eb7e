/*
 * Shows the comment thread of one meeting as a chat list, loading it from the local database and
 * keeping it current through broadcasts that report server sync results, system notices and
 * account changes. onCreate registers the receiver, binds the views and listeners, then reads the
 * meeting, shows the first page of stored comments and asks the server for newer ones. Three lists
 * stay index-aligned (comment, its author's account, its author's meeting membership), and the
 * adapter reads all three by the same position. Pulling down loads older pages from the database,
 * and once the database runs out it asks the server for history. Each row is drawn with a system,
 * own-message or other-member layout.
 */
package com.lorsato.w.activity.meeting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.MeetingCommentDao;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.emotion.EmojiconTextView;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.MeetingCommentModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 聊天室
 *
 */
public class MeetingCommentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the "from_view" extra; 1 makes the meeting-header tap go back to the caller
	 * instead of opening a new meeting screen.
	 */
	private int					fromView;
	/**
	 * Meeting whose comments are shown; broadcasts for any other meeting id are ignored.
	 */
	private long					meetingId;

	// 控件
	private TextView				mTitleView;
	private ImageView				mBackView;
	private ImageView				mMemberView;
	private PullToRefreshListView	mContentView;
	private LinearLayout			mSpeakLayout;
	private LinearLayout			mMeetingLayout;

	// 适配器
	private CommentAdapter			commentAdapter;

	// 定义变量
	private MeetingModel			meetingModel;

	/**
	 * Kept in chronological order, oldest first; entry i lines up with entry i of accountList and
	 * meetingMemberList.
	 */
	private ArrayList<MeetingCommentModel>	commentList			= new ArrayList<MeetingCommentModel>(0);
	/**
	 * May hold null at the index of a system message; getView never reads the account for those
	 * rows.
	 */
	public ArrayList<AccountModel>			accountList			= new ArrayList<AccountModel>(0);
	/**
	 * May hold null for system messages or when no membership row exists; getView checks for null
	 * before reading it.
	 */
	public ArrayList<MeetingMemberModel>	meetingMemberList	= new ArrayList<MeetingMemberModel>(0);

	/**
	 * Full-size URLs of every image comment in this meeting, rebuilt by getAllImageIds and handed
	 * whole to the image viewer.
	 */
	private ArrayList<String>			imageUrls			= new ArrayList<String>(0);
	private LoadingCartoonDialog		mProgressDialog;

	/**
	 * Set to true by MyHandler before a pull-down load, so getDataFromDB keeps the current lists
	 * and prepends older rows instead of replacing them.
	 */
	private boolean						isLoadMore			= false;
	/**
	 * Updated on every scroll; when true, incoming messages scroll the list to the end, otherwise
	 * the user's position is kept.
	 */
	private boolean						isScrollBottom		= true;

	/**
	 * Mode flag read by updateAccountIdInDataStore: true removes the old account's rows, false
	 * renames them to the new account.
	 */
	private boolean						isRemoveAccountId	= false;

	/**
	 * Handles every action registered in addReceiver and always dismisses the loading dialog at
	 * the end, whichever branch ran.
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context,Intent intent) {
			String action = intent.getAction();
			if ("search_meeting_comment_out_time".equals(action)) {
				if (LorsatoApp.currentActivity == MeetingCommentActivity.this) {
					// Only the foreground instance shows the timeout label, in the pull-down
					// header.
					mContentView.getLoadingLayoutProxy(true,false).setHeaderLabel(getString(R.string.time_out));
				}
			} else if ("comment_cancel_free".equals(action) || "comment_cancel_refund".equals(action)
					|| "comment_meeting_modify".equals(action) || "product_member_on_your_block".equals(action)) {
				// A single system notice appended at the end; the account and member slots get
				// null to keep the three lists aligned.
				MeetingCommentModel systemCommentModel = (MeetingCommentModel) intent.getSerializableExtra("comment_model");

				if (systemCommentModel.getMeetingId() == meetingId) {
					commentList.add(systemCommentModel);
					accountList.add(null);
					meetingMemberList.add(null);

					setAdapter();
					if (isScrollBottom) {
						mContentView.setSelection(mContentView.getBottom());
					}
				}
			} else if ("meeting_comment_sync_success".equals(action)) {
				long _meetingId = intent.getLongExtra("meeting_id",0);
				if (_meetingId == meetingId) {
					// Image URLs are rebuilt first because the synced batch may add image comments
					// the viewer must include.
					getAllImageIds();

					byte type = intent.getByteExtra("meeting_comment_msg_type",(byte) 0);
					@SuppressWarnings("unchecked") ArrayList<MeetingCommentModel> commentModels = (ArrayList<MeetingCommentModel>) intent
							.getSerializableExtra("meeting_comment_msg_list");
					// Type 2 carries history: new rows are already stored locally, so they are
					// reread from the database rather than taken from the intent.
					if (type == 2) {
						/** 历史记录 */
						if (commentModels.size() > 0) {
							getDataFromDB();
						}
						mContentView.onRefreshComplete();
					} else if (type == 0) {
						/** 最新数据 */
						@SuppressWarnings("unchecked") ArrayList<AccountModel> accountModels = (ArrayList<AccountModel>) intent
								.getSerializableExtra("account_list");
						@SuppressWarnings("unchecked") ArrayList<MeetingMemberModel> meetingMemberModels = (ArrayList<MeetingMemberModel>) intent
								.getSerializableExtra("meeting_member_list");
						if (commentModels != null && commentModels.size() > 0) {
							// The incoming lists are reversed together so index i still pairs a
							// comment with its account and membership, now oldest first.
							Collections.reverse(commentModels);
							Collections.reverse(accountModels);
							Collections.reverse(meetingMemberModels);
							commentList.clear();
							accountList.clear();
							meetingMemberList.clear();
							for (int i = 0, len = commentModels.size(); i < len; i++) {
								MeetingCommentModel commentModel = commentModels.get(i);
								// Comments for other meetings are dropped together with their
								// account and member entries, so the lists stay aligned.
								if (commentModel.getMeetingId() == _meetingId) {
									commentList.add(commentModel);
									accountList.add(accountModels.get(i));
									meetingMemberList.add(meetingMemberModels.get(i));
								}
							}
							setNeedShowTime(commentList);
							// The first row always shows its time, because setNeedShowTime
							// compares it only with itself and would leave it at 0.
							commentList.get(0).setNeedShowTime(1);
							setAdapter();

							mContentView.setSelection(mContentView.getBottom());
						}
					} else {
						/** 更新数据 */
						@SuppressWarnings("unchecked") ArrayList<AccountModel> accountModels = (ArrayList<AccountModel>) intent
								.getSerializableExtra("account_list");
						@SuppressWarnings("unchecked") ArrayList<MeetingMemberModel> meetingMemberModels = (ArrayList<MeetingMemberModel>) intent
								.getSerializableExtra("meeting_member_list");
						// Any other type appends the batch at the end as given, so the sender must
						// supply the three lists aligned and already in display order.
						commentList.addAll(commentModels);
						accountList.addAll(accountModels);
						meetingMemberList.addAll(meetingMemberModels);

						setNeedShowTime(commentList);
						if (!commentList.isEmpty()) {
							commentList.get(0).setNeedShowTime(1);
						}
						setAdapter();

						if (isScrollBottom) {
							mContentView.setSelection(mContentView.getBottom());
						}
					}
				}
			} else if ("contact_refresh_member_info".equals(action)) {
				// This action switches updateAccountIdInDataStore into removal mode; the flag
				// stays set until a change-account broadcast clears it.
				isRemoveAccountId = true;
				long _account_id = intent.getLongExtra("account_id",-1);
				int typeOfContact = intent.getIntExtra("TYPE_OF_CONTACT_VIEW",0);
				/* refresh */
				if (typeOfContact == 10) {
					// Only contact view type 10 leads to removal; the new id 0 and empty name are
					// not used in removal mode.
					updateAccountIdInDataStore(0,_account_id,"");
				}

			} else if ("com_lorsato_activity_contact_action_change_account_id".equals(action)) {
				// Rename mode: rows of the old account are rewritten to the new id and nickname.
				isRemoveAccountId = false;
				long oldAccountId = intent.getLongExtra("old_account_id",0);
				long newAccountId = intent.getLongExtra("new_account_id",0);
				String newAccountNickName = intent.getStringExtra("new_account_nick_name");
				updateAccountIdInDataStore(newAccountId,oldAccountId,newAccountNickName);

			} else if ("meeting_is_not_valid".equals(action)) {
				if (LorsatoApp.currentActivity == MeetingCommentActivity.this) {
					String invalidTitleSting = intent.getStringExtra("invalidTitle");
					Intent intentInvalid = new Intent(MeetingCommentActivity.this,MeetingInValidActivity.class);
					intentInvalid.putExtra("activityFromWhere",1);
					intentInvalid.putExtra("invalidTitle",invalidTitleSting);
					// Request code 10 ties this to onActivityResult, where result 11 closes this
					// screen as well.
					startActivityForResult(intentInvalid,10);
					overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				}
			} else {
				// Reached by any registered action not matched above, such as the block-add action
				// from the friend request screen.
				Toast.makeText(MeetingCommentActivity.this,getString(R.string.load_error),Toast.LENGTH_SHORT).show();
			}
			stopProgressDialog();
		}
	}

	/**
	 * Asks the server for comments newer than the time of the last loaded entry, or from time 0
	 * when nothing is loaded; results come back as a sync broadcast.
	 */
	private void syncCommentMsg() {
		long minTime = 0l;
		if (commentList != null && commentList.size() > 0) {
			minTime = commentList.get(commentList.size() - 1).getTime();
		}

		// 2-1 执行服务调用
		LorsatoApp.getInstance(MeetingCommentActivity.this).getRoot().getC2SCtrl().syncMeetingNewCommentMsg(meetingId,minTime);

	}

	/**
	 * Queries up to 15 stored comments, passing the number already held so each pull-down fetches
	 * the next older page. The count is taken before the lists are cleared, so a non-load-more
	 * call is only at offset 0 when the lists start empty.
	 */
	private void getDataFromDB() {
		ArrayList<MeetingCommentModel> commentModels = MeetingCommentDao.queryCommentListByMeetingId(
				meetingId,commentList.size(),15);
		if (!isLoadMore) {
			commentList.clear();
			accountList.clear();
			meetingMemberList.clear();
		}

		setData2View(commentModels);
	}

	/** 得到所有图片id并拼成Url */
	private void getAllImageIds() {
		// Cleared before refilling so repeated syncs do not duplicate URLs.
		imageUrls.clear();

		ArrayList<Long> imgIds = MeetingCommentDao.queryImageIdsByMeetingId(meetingId);
		if (imgIds != null) {
			for (Long imgId : imgIds) {
				String imgUrl = Common.getImageUrl(CommonGlobal.IMG_TYPE_MEETING_COMMENT,imgId);
				imageUrls.add(imgUrl);
			}
		}
	}

	/** 设置是否显示某条消息的时间 */
	private void setNeedShowTime(ArrayList<MeetingCommentModel> _commentModels) {
		// Marks a non-system message to show its time when it came more than 60 seconds after the
		// entry before it; system messages keep their flag. Example with times 0 s, 30 s, 100 s:
		// index 0 compares with itself and gets 0, index 1 gets 0 (30 s gap) and index 2 gets 1
		// (70 s gap).
		for (int i = 0, len = _commentModels.size(); i < len; i++) {
			Long time1 = _commentModels.get(i).getTime();
			if (!_commentModels.get(i).isSystemMsg()) {
				long time;
				if (i == 0) {
					time = _commentModels.get(0).getTime();
				} else {
					// The previous entry is used even when it is a system message.
					time = _commentModels.get(i - 1).getTime();
				}
				boolean tag = time1 - time > 60 * 1000;
				_commentModels.get(i).setNeedShowTime(tag == true ? 1 : 0);
			}
		}
	}

	/** 数据设置到view上 */
	private void setData2View(final ArrayList<MeetingCommentModel> commentModels) {
		if (commentModels != null && commentModels.size() > 0) {
			// Looks up each comment's account and membership before reversing, so both lists
			// follow the same order as the comments.
			ArrayList<AccountModel> accountModels = new ArrayList<AccountModel>(0);
			ArrayList<MeetingMemberModel> meetingMemberModels = new ArrayList<MeetingMemberModel>(0);
			for (MeetingCommentModel commentModel : commentModels) {
				accountModels.add(AccountDao.queryAccountById(commentModel.getAccountId()));
				meetingMemberModels.add(MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(commentModel.getMeetingId(),
						commentModel.getAccountId()));
			}
			Collections.reverse(commentModels);
			Collections.reverse(accountModels);
			Collections.reverse(meetingMemberModels);
			// Older rows go in front of what is held, keeping the list oldest first.
			commentList.addAll(0,commentModels);
			accountList.addAll(0,accountModels);
			meetingMemberList.addAll(0,meetingMemberModels);

			setNeedShowTime(commentList);
			commentList.get(0).setNeedShowTime(1);
			setAdapter();

			// Scrolling is posted so it runs after the adapter change has been laid out. For a
			// load-more, selecting the first newly added count of rows keeps the row the user was
			// reading at the top.
			mContentView.post(new Runnable() {
				@Override
				public void run() {
					if (isLoadMore) {
						mContentView.setSelectionFromTop(commentModels.size(),0);
					} else {
						mContentView.setSelection(mContentView.getBottom());
					}
				}
			});
			mContentView.onRefreshComplete();
		} else {
			// The database had nothing more. On a load-more the server is asked for history older
			// than the first held comment, and the answer returns as a type 2 sync broadcast.
			if (isLoadMore) {
				// 历史记录
				long minTime = 0l;
				if (commentList.size() > 0) {
					minTime = commentList.get(0).getTime();
					commentList.get(0).setNeedShowTime(1);
				}

				if (DeviceUtil.isNetConnected(MeetingCommentActivity.this)) {
					LorsatoApp.getInstance(MeetingCommentActivity.this).getRoot().getC2SCtrl()
							.syncMeetingHistoryCommentMsg(meetingId,minTime);
				} else {
					// Without a network the pull-down header must be closed here, since no
					// broadcast will come to close it.
					mContentView.onRefreshComplete();
					Toast.makeText(MeetingCommentActivity.this,getString(R.string.net_error),Toast.LENGTH_SHORT).show();
				}
			} else {
				// 获取最新数据
				setNeedShowTime(commentList);
				setAdapter();
			}
		}
	}

	/**
	 * Creates the adapter once; later calls only signal that the shared lists changed.
	 */
	private void setAdapter() {
		if (commentAdapter == null) {
			commentAdapter = new CommentAdapter();
			mContentView.setAdapter(commentAdapter);
		} else {
			commentAdapter.notifyDataSetChanged();
		}
	}

	/** 数据设置到view上 */
	private void setView() {
		mTitleView.setText(meetingModel.getTitle());
	}

	@Override
	protected void initView() {
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mBackView = (ImageView) findViewById(R.id.iv_back);

		mMemberView = (ImageView) findViewById(R.id.iv_member);
		mContentView = (PullToRefreshListView) findViewById(R.id.psv_content);
		mSpeakLayout = (LinearLayout) findViewById(R.id.ll_speak);
		mMeetingLayout = (LinearLayout) findViewById(R.id.ll_meeting_view);

		// The header's last-updated label comes from a stored preference value.
		mContentView.getLoadingLayoutProxy(true,false)
					.setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(MeetingCommentActivity.this,"update_time_meeting_home_upcoming"));
		// Created here so delay() has a handler before any pull-down can fire.
		myHandler = new MyHandler(this);
	};

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mMemberView.setOnClickListener(this);
		mSpeakLayout.setOnClickListener(this);
		mMeetingLayout.setOnClickListener(this);
		mContentView.setOnScrollListener(new CommentOnScrollListener());
		// Only pull-down does anything; pull-up is empty.
		mContentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// AsyncTask<T1, T2, T3> 其中：
				// T1 - 启动任务时输入参数的类型
				// T2 - 后台任务执行过程中，返回进度值的类型
				// T3 - 后台计算结果的类型
				new AsyncTask<Void,Void,Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// The background work is empty, so the task only moves the call to delay()
						// to a later turn of the main thread.
						delay();
					}

				}.execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
		});
	}

	/**
	 * Resizes a loaded comment image and sets the view to a box one third of the screen wide:
	 * about 2:3 tall for wide images, 3:2 for tall ones, square otherwise. Example with a 1080 px
	 * screen and a 720×720 image: the box is 360×360, both ratios are 0.5, so the else branch
	 * gives rate 360/720 = 0.5 and a 360×360 bitmap.
	 */
	class ImgDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage) {
			float widthTmp = loadedImage.getWidth();// bitmap的宽
			float heightTmp = loadedImage.getHeight();// bitmap的高
			float DEFAULT_MAX_WIDTH = Common.getScreenWidth(MeetingCommentActivity.this) / 3;
			float DEFAULT_MAX_HEIGHT = DEFAULT_MAX_WIDTH;
			float rate = 1.0F;

			// A width-to-height ratio above 1.3 counts as wide, and the box becomes two thirds as
			// tall as it is wide.
			if ((widthTmp / heightTmp) > 1.3) {
				DEFAULT_MAX_HEIGHT = DEFAULT_MAX_WIDTH * 2 / 3;
				if (widthTmp > DEFAULT_MAX_WIDTH || heightTmp > DEFAULT_MAX_HEIGHT) {
					if (DEFAULT_MAX_WIDTH / widthTmp > DEFAULT_MAX_HEIGHT / heightTmp) {
						rate = DEFAULT_MAX_WIDTH / widthTmp;
					} else {
						rate = DEFAULT_MAX_WIDTH / heightTmp;
					}
				}
			} else if ((heightTmp / widthTmp) > 1.3) {
				DEFAULT_MAX_HEIGHT = DEFAULT_MAX_WIDTH * 3 / 2;
				if (widthTmp > DEFAULT_MAX_WIDTH || heightTmp > DEFAULT_MAX_HEIGHT) {
					if (DEFAULT_MAX_WIDTH / widthTmp > DEFAULT_MAX_HEIGHT / heightTmp) {
						rate = DEFAULT_MAX_WIDTH / widthTmp;
					} else {
						rate = DEFAULT_MAX_WIDTH / heightTmp;
					}
				}
			} else {
				if (widthTmp > DEFAULT_MAX_WIDTH || heightTmp > DEFAULT_MAX_HEIGHT) {
					if (DEFAULT_MAX_WIDTH / widthTmp > DEFAULT_MAX_HEIGHT / heightTmp) {
						rate = DEFAULT_MAX_WIDTH / widthTmp;
					} else {
						rate = DEFAULT_MAX_WIDTH / heightTmp;
					}
				}
			}

			//缩放图片
			Matrix m = new Matrix();
			m.postScale(rate,rate);
			// Bitmap.createBitmap applies the matrix, giving a new bitmap scaled by rate in both
			// directions.
			Bitmap bitmap = Bitmap.createBitmap(loadedImage,0,0,(int) widthTmp,(int) heightTmp,m,true);
			((ImageView) view).setImageBitmap(bitmap);
			((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) DEFAULT_MAX_WIDTH,(int) DEFAULT_MAX_HEIGHT);
			view.setLayoutParams(lp);
		}

	}

	class CommentOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view,int scrollState) {}

		@Override
		public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount) {
			// True when the last visible row is the last item, which includes a list short enough
			// to fit on screen.
			isScrollBottom = (firstVisibleItem + visibleItemCount == totalItemCount) ? true : false;
		}
	}

	/**
	 * Waits 500 ms on the main looper, then has MyHandler load the next older page.
	 */
	public void delay() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				myHandler.sendEmptyMessage(0);
			}
		},500);
	}

	/**
	 * Holds the activity through a weak reference so pending messages do not keep a finished
	 * screen in memory; any message loads older comments.
	 */
	static class MyHandler extends Handler {

		WeakReference<MeetingCommentActivity> mActivity;

		MyHandler(MeetingCommentActivity activity) {
			mActivity = new WeakReference<MeetingCommentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MeetingCommentActivity theActivity = mActivity.get();
			theActivity.isLoadMore = true;
			theActivity.getDataFromDB();
		}

	}

	private MyReceiver	mReceiver;
	private MyHandler	myHandler;

	/** 适配器 */
	public class CommentAdapter extends BaseAdapter {

		/**
		 * Passes every image URL and the tapped one's index; indexOf gives -1 if the URL is not in
		 * the list.
		 */
		protected void viewImage(String imageUri) {
			Intent intent = new Intent(MeetingCommentActivity.this,ImagesViewActivity.class);
			intent.putExtra("image_url",imageUrls);
			intent.putExtra("current_img",imageUrls.indexOf(imageUri));
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_in,R.anim.no_change);
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are built from the three lists by position, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position,View convertView,ViewGroup parent) {
			// All three lists are read at the same index, which relies on them staying aligned.
			final MeetingCommentModel commentModel = commentList.get(position);
			final AccountModel accountModel = accountList.get(position);
			final MeetingMemberModel meetingMemberModel = meetingMemberList.get(position);
			// Holder tags are stored under different keys per layout kind: R.id.system for
			// notices, R.id.bt_confirm for own messages on the right and R.id.bt_cancel for others
			// on the left.
			ViewHold viewhold = null;
			// check the view whether is  null
			if (convertView == null) {
				viewhold = new ViewHold();
				if (commentModel.isSystemMsg()) {
					convertView = LayoutInflater.from(MeetingCommentActivity.this).inflate(R.layout.product_comment_msg_item_system,null);
					viewhold.tvSystemMsg = (TextView) convertView.findViewById(R.id.tv_system_msg);
					convertView.setTag(R.id.system);
				} else {
					if (commentModel.getAccountId() == LorsatoApp.getInstance(MeetingCommentActivity.this).getRoot().getMe().accountId) {
						convertView = LayoutInflater.from(MeetingCommentActivity.this).inflate(R.layout.product_comment_msg_item_right,null);
						initViews(viewhold,convertView);
						convertView.setTag(R.id.bt_confirm,viewhold);
					} else {
						convertView = LayoutInflater.from(MeetingCommentActivity.this).inflate(R.layout.product_comment_msg_item_left,null);
						initViews(viewhold,convertView);
						convertView.setTag(R.id.bt_cancel,viewhold);
					}
				}

			} else {
				// A recycled view is reused only if it carries a holder under the key for this
				// row's kind; otherwise a fresh layout of the right kind is inflated.
				if (commentModel.isSystemMsg()) {
					viewhold = (ViewHold) convertView.getTag(R.id.system);
					if (viewhold == null) {
						viewhold = new ViewHold();
						convertView = LayoutInflater.from(MeetingCommentActivity.this).inflate(R.layout.product_comment_msg_item_system,null);
						viewhold.tvSystemMsg = (TextView) convertView.findViewById(R.id.tv_system_msg);
						convertView.setTag(R.id.system,viewhold);
					}
				} else {
					if (commentModel.getAccountId() == LorsatoApp.getInstance(MeetingCommentActivity.this).getRoot().getMe().accountId) {
						viewhold = (ViewHold) convertView.getTag(R.id.bt_confirm);
						if (viewhold == null) {
							viewhold = new ViewHold();
							convertView = LayoutInflater.from(MeetingCommentActivity.this).inflate(R.layout.product_comment_msg_item_right,null);
							initViews(viewhold,convertView);
							convertView.setTag(R.id.bt_confirm,viewhold);
						}
					} else {
						viewhold = (ViewHold) convertView.getTag(R.id.bt_cancel);
						if (viewhold == null) {
							viewhold = new ViewHold();
							convertView = LayoutInflater.from(MeetingCommentActivity.this).inflate(R.layout.product_comment_msg_item_left,null);
							initViews(viewhold,convertView);
							convertView.setTag(R.id.bt_cancel,viewhold);
						}
					}
				}

			}

			// set the data use the position
			if (commentModel.isSystemMsg()) {
				viewhold.tvSystemMsg.setText(commentModel.getTextContent());
			} else {
				// Flag set earlier by setNeedShowTime or forced to 1 for the first row.
				if (commentModel.getNeedShowTime() == 1) {
					viewhold.tvSendTime.setVisibility(View.VISIBLE);
					viewhold.tvSendTime.setText(DateFormatUtil.getDateTime(commentModel.getTime(),getString(R.string.comment_date_format),
							MeetingCommentActivity.this));
				} else {
					viewhold.tvSendTime.setVisibility(View.GONE);
				}
				// 设置用户名
				viewhold.tvUserName.setText(accountModel.getName());
				// The author's name is hidden on the user's own messages.
				if (commentModel.getAccountId() == LorsatoApp.getInstance(MeetingCommentActivity.this).getRoot().getMe().accountId) {
					viewhold.tvUserName.setVisibility(View.GONE);
				} else {
					viewhold.tvUserName.setVisibility(View.VISIBLE);
				}
				// 设置头像
				if (accountModel.getOppositeRelationType() == 5) {
					// blocked
					viewhold.tvUserName.setText(R.string.contact_been_hiddlen);
					viewhold.ivHeadView.setImageResource(R.drawable.default_blocked_avatar);
					viewhold.ivHeadView.setEnabled(false);

				} else {
					String imgUri = AvatarUtil.getSmallSizeAccountAvatarUrl(accountModel.getAccountId(),accountModel.getAvatarVersion());
					ImageLoaderUtil.getForeverSaveInstance().displayImage(imgUri,viewhold.ivHeadView,
							ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
				}
				// The listener is set again on every bind so a recycled avatar opens the profile
				// for the current row.
				viewhold.ivHeadView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MeetingCommentActivity.this,MemberViewActivity.class);
						intent.putExtra("titleMemberFromWhere",meetingModel.getTitle());
						intent.putExtra("memberFromWhere",1);
						intent.putExtra("account_id",commentModel.getAccountId());
						startActivity(intent);
						overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
					}
				});
				//设置该成员购买数量
				if (meetingMemberModel != null && meetingMemberModel.getNumBought() > 0) {
					viewhold.tvPurchased.setVisibility(View.VISIBLE);
					viewhold.tvPurchased.setText(getString(R.string.meeting_is_bought));
				} else {
					viewhold.tvPurchased.setVisibility(View.GONE);
				}
				// 消息内容
				String textContent = commentModel.getTextContent();
				// The image id is held as a string; 0 means the comment has no image.
				long imageId = Long.parseLong(commentModel.getImageId());
				// 文字
				if (textContent == null || "".equals(textContent)) {
					viewhold.tvText.setVisibility(View.GONE);
				} else {
					viewhold.tvText.setVisibility(View.VISIBLE);
					viewhold.tvText.setText(textContent);
				}
				// 图片
				if (imageId == 0) {
					viewhold.ivImage.setVisibility(View.GONE);
				} else {
					viewhold.ivImage.setVisibility(View.VISIBLE);
					final String imgPath = Common.getImageUrl(CommonGlobal.IMG_TYPE_MEETING_COMMENT,imageId);
					// Scaling and sizing of the loaded image are done in ImgDisplayListener.
					ImageLoaderUtil.getInstance().displayImage(imgPath,
							viewhold.ivImage,ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(),new ImgDisplayListener());
					viewhold.ivImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							viewImage(imgPath);
						}
					});
				}
			}

			return convertView;
		}

		/**
		 * Binds the fields shared by the left and right message layouts; tvSystemMsg stays unset
		 * for them.
		 */
		private void initViews(ViewHold viewhold,View convertView) {
			viewhold.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewhold.llChatContent = (LinearLayout) convertView.findViewById(R.id.ll_chatContent);
			viewhold.ivHeadView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
			viewhold.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			viewhold.tvPurchased = (TextView) convertView.findViewById(R.id.tv_purchased);
			viewhold.tvText = (EmojiconTextView) convertView.findViewById(R.id.tv_text);
			viewhold.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
		}

		class ViewHold {
			public TextView				tvSendTime;
			public TextView				tvSystemMsg;

			public LinearLayout			llChatContent;
			public CircleImageView		ivHeadView;
			public TextView				tvUserName;
			public TextView				tvPurchased;
			public EmojiconTextView		tvText;
			public ImageView			ivImage;

		}

	}

	/**
	 * Creates the dialog lazily and reuses it on later calls.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingCartoonDialog(this,getString(R.string.product_loading));
		}
		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.meeting_comment_activity);
		// The receiver is registered first and the views and listeners are set up before getData,
		// because loading calls setAdapter and scrolls the list.
		addReceiver();
		initView();
		setListener();
		getData();
	}

	/** 获取数据 */
	private void getData() {
		// Missing extras give 0, a meeting id that MeetingDao is then queried with.
		fromView = getIntent().getIntExtra("from_view",0);
		meetingId = getIntent().getLongExtra("meeting_id",0);
		meetingModel = MeetingDao.queryMeetingByMeetingId(meetingId);
		// Comments are marked read on open as well as when leaving.
		MeetingCommentDao.updateUnReadMsg2Read(meetingId);

		// Without a local meeting record nothing is drawn, yet the server sync below is still
		// requested.
		if (meetingModel != null) {
			setView();
			getAllImageIds();
			getDataFromDB();
		}

		syncCommentMsg();
	}

	@Override
	public void onClick(View _view) {
		switch (_view.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.iv_member:
				Intent intent = new Intent(MeetingCommentActivity.this,MeetingMembersActivity.class);
				intent.putExtra("meeting_id",meetingId);
				intent.putExtra("meeting_host_id",meetingModel.getHostId());
				startActivityForResult(intent,10);
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				break;

			case R.id.ll_meeting_view:
				// When opened from the meeting screen (fromView 1), going back returns there
				// instead of stacking another copy.
				if (fromView == 1) {
					MeetingCommentDao.updateUnReadMsg2Read(meetingId);
					setResult(RESULT_OK,getIntent());
					onBackPressed();
				} else {
					Intent intent2 = new Intent(MeetingCommentActivity.this,MeetingViewActivity.class);
					intent2.putExtra("meeting_id",meetingId);
					startActivityForResult(intent2,10);
					overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				}
				break;
			case R.id.ll_speak:
				Intent intent1 = new Intent(MeetingCommentActivity.this,MeetingCommentAddActivity.class);
				intent1.putExtra("meeting_model",meetingModel);
				startActivityForResult(intent1,10);
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Every exit marks this meeting's comments read and returns the starting intent as an OK
		// result.
		MeetingCommentDao.updateUnReadMsg2Read(meetingId);
		setResult(RESULT_OK,getIntent());
		finish();
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		// Result 11 from any child opened with request code 10 closes this screen too, passing 11
		// on.
		if (resultCode == 11 && requestCode == 10) {
			setResult(11);
			onBackPressed();
		}
	}

	/** 注册广播 */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("meeting_comment_sync_success");
		filter.addAction("comment_cancel_free");
		filter.addAction("comment_cancel_refund");
		filter.addAction("comment_meeting_modify");
		filter.addAction("product_member_on_your_block");
		filter.addAction("search_meeting_comment_out_time");
		filter.addAction("contact_refresh_member_info");
		filter.addAction("com_lorsato_activity_contact_action_change_account_id");
		filter.addAction("meeting_is_not_valid");
		filter.addAction("com_lorsato_activity_FriendRequestActivity_block_add_success");

		mReceiver = new MyReceiver();

		// From Android 13 a runtime-registered receiver must state whether it is exported; older
		// versions limit senders by requiring a permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(mReceiver,filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	/**
	 * 更新聊天界面数据
	 */
	public void updateAccountIdInDataStore(long newAccountId,long oldAccountId,String newAccountNickName) {
		// Walking backwards keeps the remaining indexes valid while rows are removed from all
		// three lists at the same position.
		if (isRemoveAccountId) {
			for (int i = commentList.size() - 1; i >= 0; i--) {
				MeetingCommentModel commentModel = commentList.get(i);
				if (commentModel != null && commentModel.getAccountId() == oldAccountId) {
					commentList.remove(i);
					accountList.remove(i);
					meetingMemberList.remove(i);
				}
			}
		}
		//update the data -account and meetingMember
		Iterator<AccountModel> it1 = accountList.iterator();
		while (it1.hasNext()) {
			AccountModel accountModel = it1.next();
			// Null slots from system messages are skipped here and in the two loops below.
			if (!(accountModel == null) && accountModel.getAccountId() == oldAccountId) {
				if (isRemoveAccountId) {
					it1.remove();
				} else {
					// Rename mode keeps the rows in place and rewrites the account's id and
					// display name.
					accountModel.setAccountId(newAccountId);
					accountModel.setName(newAccountNickName);
				}
			}
		}
		Iterator<MeetingMemberModel> it2 = meetingMemberList.iterator();
		while (it2.hasNext()) {
			MeetingMemberModel meetingMemberModel = it2.next();
			if (!(meetingMemberModel == null) && meetingMemberModel.getAccountId() == oldAccountId) {
				if (isRemoveAccountId) {
					it2.remove();
				} else {
					meetingMemberModel.setAccountId(newAccountId);
				}
			}
		}
		//update the main data
		Iterator<MeetingCommentModel> it3 = commentList.iterator();
		while (it3.hasNext()) {
			MeetingCommentModel commentModel = it3.next();
			if (!(commentModel == null) && commentModel.getAccountId() == oldAccountId) {
				if (isRemoveAccountId) {
					it3.remove();
				} else {
					commentModel.setAccountId(newAccountId);
				}
			}
		}
		// The adapter may not exist yet if no data has been shown.
		if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// Unregistered in onDestroy because it was registered in onCreate; broadcasts stop
		// reaching the destroyed screen.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

}
