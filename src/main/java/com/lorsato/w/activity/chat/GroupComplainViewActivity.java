/*
 * Lets the user report a group: pick one reason from a list built from a string array, type an
 * explanation, attach screenshots picked in SelectPictureActivity, then submit. Submitting needs a
 * chosen reason and a network connection. It shows a spinner and disables the button, then starts
 * ComplainImgsAsynTask, which reads each picked file into Base64 and passes the result to
 * chatGroupComplain. The outcome arrives later as broadcasts, and only those whose serverGroupId
 * equals groupId are acted on. selectedIndex is shared by the row click, the checkbox click and
 * the task, and the task reads imgFilePathList at the moment it runs.
 */
package com.lorsato.w.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.SelectPictureActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.utils.ByteArrayUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 群举报界面
 */
public class GroupComplainViewActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
		AdapterView.OnItemClickListener, View.OnTouchListener {

	private ListView lvReasonsComplain;
	private GridView gvImgComplain;// 显示用户选择图片的地方
	private EditText etExplain;// 举报说明
	private Button submitBtn;
	private RelativeLayout rlSelectImg;// 点击选择图片的区域
	private ImageView backImg;

	private List<ComplainReasonModel> complainReasonList;
	private ComplainReasonAdapter reasonAdapter;

	private ArrayList<Uri> uriList;// 用户返回的uri列表

	private List<String> imgFilePathList;// 选择图片的本地地址
	private ShotScreenImgGridAdapter gridAdapter;

	private int selectedIndex = -1;// 用户最后选择的投诉原因索引
	private long groupId;//服务器群组id
	private TextView selectTv;//添加截屏文本控件
	private TextView mCountView;//计数

	private ProgressSpinnerDialog mProgressDialog;//进度对话框

	private ChatComplainReceiver receiver;
	private TextView tvDevideLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_group_complain_view_activity);

		// groupId becomes -1 when the starting intent carries no "group_id" extra.
		groupId = getIntent().getLongExtra("group_id", -1);

		// initView must run first because setData and setListener use the views it looks up.
		// initReceiver registers the receiver that onDestroy unregisters.
		initView();
		setData();
		setListener();
		initReceiver();
	}

	@Override
	protected void initView() {
		gvImgComplain = (GridView) findViewById(R.id.proof_img_grid);
		lvReasonsComplain = (ListView) findViewById(R.id.complain_reasons_list);
		submitBtn = (Button) findViewById(R.id.bt_submit);
		etExplain = (EditText) findViewById(R.id.et_complain_explain);
		rlSelectImg = (RelativeLayout) findViewById(R.id.rl_selectImg);
		backImg = (ImageView) findViewById(R.id.iv_back);
		selectTv = (TextView) findViewById(R.id.proof_screenshotsName);
		mCountView = (TextView)findViewById(R.id.tv_word_num);
		tvDevideLine = (TextView) findViewById(R.id.tv_devide_line);
	}

	@Override
	protected void setListener() {
		lvReasonsComplain.setOnItemClickListener(this);
		rlSelectImg.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		backImg.setOnClickListener(this);
		etExplain.addTextChangedListener(this);

		etExplain.setOnTouchListener(this);
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Each call to setData guards on null, so a second call would not rebuild the reason models or
	 * the adapters. If the string array is missing or empty, complainReasonList stays null and the
	 * list view gets no adapter.
	 */
	private void setData() {
		if (complainReasonList == null) {
			String[] reasons = null;
			try {
				reasons = getResources().getStringArray(R.array.reasons_arr);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			if (reasons != null && reasons.length > 0) {
				complainReasonList = new ArrayList<ComplainReasonModel>(0);
				boolean isChecked = false;
				for (String str : reasons) {
					ComplainReasonModel model = new ComplainReasonModel(str, isChecked);
					complainReasonList.add(model);
				}

				reasonAdapter = new ComplainReasonAdapter(this, complainReasonList);
				lvReasonsComplain.setAdapter(reasonAdapter);
			}
		}
		if (imgFilePathList == null) {
			imgFilePathList = new ArrayList<String>(0);
			gridAdapter = new ShotScreenImgGridAdapter(this, imgFilePathList);
			gvImgComplain.setAdapter(gridAdapter);
			// The divider stays hidden until onActivityResult receives a non-empty image list.
			tvDevideLine.setVisibility(View.GONE);
		}
		//初始字数为0
    	mCountView.setText(String.format(getString(R.string.count_word), 0, 1000));
    	// 显示字数
    	String priceWordCount = String.format(getString(R.string.count_word),
    			etExplain.getText().toString().trim().length(), 1000);
    	// The counter starts from the trimmed length of whatever text is already in the field,
    	// with 1000 passed as the second format argument.
    	mCountView.setText(priceWordCount);
	}

	/**
	 * overridePendingTransition is called right after finish so the slide-right animation applies
	 * to this screen closing.
	 */
	private void goBack() {
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			goBack();
			break;
		case R.id.rl_selectImg:
			selectImgHandler();
			break;
		case R.id.bt_submit:
			submitHandler();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results that carry an intent are handled. Request code 1 matches the one
		// used in selectImgHandler.
		if (data != null && resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					// The path list is replaced, not appended to, so each trip to the picker
					// discards the earlier selection. For example, returning two URIs gives two
					// paths, shows the divider and sets the label to chat_add.
					imgFilePathList = new ArrayList<String>(0);
					uriList = (ArrayList<Uri>) data.getSerializableExtra("images");
					Iterator<Uri> uriIterator = uriList.iterator();
					while (uriIterator.hasNext()) {
						Uri uri = uriIterator.next();
						imgFilePathList.add(uri.getPath());
					}
					if (uriList.size() != 0) {
						tvDevideLine.setVisibility(View.VISIBLE);
					} else { 
						tvDevideLine.setVisibility(View.GONE);
					}
					// setDatas only swaps the adapter's reference, so notifyDataSetChanged must
					// follow for the grid to redraw. The field and the adapter now share the same
					// new list.
					gridAdapter.setDatas(imgFilePathList);
					gridAdapter.notifyDataSetChanged();
					if (uriList.size() > 0) {
						selectTv.setText(getResources().getString(R.string.chat_add));
					} else {
						selectTv.setText(getResources().getString(R.string.chat_unselect));
					}
				}
				break;
			}
		}
	}

	private void submitHandler() {
		// selectedIndex is -1 whenever no reason is checked, so the submit is refused and a
		// centred toast is shown.
		if (selectedIndex >= 0) {
			if (DeviceUtil.isNetConnected(this)) {//网络正常
				showProgressDialog();
				// The button stays unclickable while the request is pending. The progress dialog's
				// dismiss listener makes it clickable again.
				submitBtn.setClickable(false);
				new ComplainImgsAsynTask().execute();
			} else {//网络异常
				Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
			}
		} else {//未选择指定理由
			final Toast toast = Toast.makeText(this, getString(R.string.chat_please_select_a_reason),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	private void showProgressDialog() {
		// The dialog is created lazily and reused until stopProgressDialog clears the field.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this,
					getString(R.string.chat_submitting));
			mProgressDialog.setOnDialogDismissListener(new ProgressSpinnerDialog.DialogDismissListener() {

				// On dismiss, pending outgoing requests of type 1059 are dropped from the socket
				// service before the submit button is re-enabled.
				@Override
				public void onDialogDismissListener() {
					// 取消已发出的群举报请求
					LorsatoApp.getInstance(GroupComplainViewActivity.this).
					getWsService().removeSendedOutC2SPDUByType(1059);
					submitBtn.setClickable(true);
				}
			});
		}

		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Nulling the field makes the next showProgressDialog build a fresh dialog with its
			// listener.
			mProgressDialog = null;
		}
	}

	/**
	 * doInBackground turns files into strings off the UI thread. onPostExecute runs on the UI
	 * thread, where it can read the reason list and the explanation field and send the request.
	 */
	public class ComplainImgsAsynTask extends AsyncTask<Void, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			ArrayList<String> imgDatas = new ArrayList<String>(0);
			String imgFilePath = null;
			File file = null;
			byte[] datas = null;
			// Paths whose file does not exist, or whose bytes come back null, are skipped without
			// notice. Three picked paths with one missing file therefore yield two Base64 strings.
			Iterator<String> iterator = imgFilePathList.iterator();
			while (iterator.hasNext()) {
				imgFilePath = iterator.next();
				file = new File(imgFilePath);
				if (file != null && file.exists()) {
					datas = ByteArrayUtil.file2Byte(file);
					if (datas != null) {
						// 以字符串保存图片
						imgDatas.add(Base64.encodeToString(datas, Base64.DEFAULT));
					}
				}
			}

			return imgDatas;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			IPDUStatusHandler handler = new IPDUStatusHandler() {
				
				@Override
				public void onDidSendSuccess() {
					// 这里不作处理，以服务器的返回为准
				}
				
				@Override
				public void onDidSendFailed() {
				}
			};
			String[] srcArr = null;
			// With no readable images, srcArr stays null, so the request is sent with a null array
			// rather than an empty one.
			if (result != null && result.size() > 0) {
				srcArr =  new String[result.size()];
				srcArr = result.toArray(srcArr);
			}
			// The reason goes out as its display text, looked up by selectedIndex at send time.
			// The explanation is sent untrimmed.
			LorsatoApp.getInstance(GroupComplainViewActivity.this).getRoot()
			.getC2SCtrl().chatGroupComplain(handler, groupId,
					complainReasonList.get(selectedIndex).getComplainReason(),
					etExplain.getText().toString(), srcArr);
		}
	}

	private void selectImgHandler() {
		Intent intent = new Intent();
		intent.setClass(this, SelectPictureActivity.class);
		// The picker is asked for at most 5 images. Request code 1 is matched in onActivityResult.
		intent.putExtra("image_select_size", 5);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);
	}

	// 投诉原因列表适配器
	public class ComplainReasonAdapter extends BaseAdapter {

		private Context context;
		private List<ComplainReasonModel> datas;

		public ComplainReasonAdapter(Context context,
				List<ComplainReasonModel> datas) {
			this.context = context;
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view gets its holder and checkbox listener only once. Both new and
			// recycled views then fall through to the binding below.
			final ComplainReasonModel reason = datas.get(position);
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.chat_group_complain_list_item, null);
				ListViewHolder viewHolder = new ListViewHolder();
				viewHolder.tvReason = (TextView) convertView
						.findViewById(R.id.tv_complain_reason);
				viewHolder.checkbox = (CheckBox) convertView
						.findViewById(R.id.complain_checkbox);
				viewHolder.checkbox.setFocusable(false); // 让CheckBox失去焦点
				// The id is set only on first inflation, so a recycled row keeps a stale id. The
				// listener therefore reads the position from the tag instead.
				viewHolder.checkbox.setId(position); // 通过id设置CheckBox的唯一标识

				// This initial state is overwritten at binding time by the model's checked flag.
				viewHolder.checkbox
						.setChecked(position == selectedIndex ? true : false);
				viewHolder.checkbox
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The tag is refreshed on every bind, so it always holds the row's
								// current position even after recycling.
								selectedIndex = Integer.parseInt(v.getTag().toString());

								datas.get(selectedIndex).setChecked(((CheckBox) v).isChecked());


								// Checking a box unchecks every other model and redraws the list,
								// keeping at most one reason checked.
								if (((CheckBox) v).isChecked()) {
									int len = datas.size();
									for (int i = 0; i < len; i++) {
										if (i != selectedIndex) {
											datas.get(i).setChecked(false);
										}
									}

									notifyDataSetChanged();
								}

								// Unchecking the selected box clears the selection to -1, which
								// makes submitHandler refuse to submit.
								if (!((CheckBox) v).isChecked()) {
									selectedIndex = -1;
								}
							}
						});

				convertView.setTag(viewHolder);
			}

			ListViewHolder viewHolder = (ListViewHolder) convertView.getTag();
			viewHolder.tvReason.setText(reason.getComplainReason());
			viewHolder.checkbox.setChecked(reason.isChecked());
			// The tag must be set on every bind because recycled views move to new positions.
			viewHolder.checkbox.setTag(position); // 设置tag，后续根据此tag对应来相应的数据；
			return convertView;
		}
	}

	/**
	 * Shows the chosen screenshots from local file paths. One click listener instance is shared by
	 * every image view.
	 */
	public class ShotScreenImgGridAdapter extends BaseAdapter {
		// 图片适配器
		private Context context;
		private View.OnClickListener onClickListener;
		private DisplayImageOptions options;
		private List<String> datas;

		public ShotScreenImgGridAdapter(Context context, List<String> datas) {
			this.context = context;
			this.datas = datas;
			options = ImageLoaderUtil.getAvatarDisplayImageOptions();

			if (onClickListener == null) {
				onClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v instanceof ImageView) {
							if (v.getTag() instanceof GridViewHolder) {
							}
						}

					}
				};
			}
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String imgFilePath = datas.get(position);
			GridViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.chat_complain_grid_iv, null);
				viewHolder = new GridViewHolder();
				viewHolder.ivImage = (ImageView) convertView
						.findViewById(R.id.chat_complain_item_gv_iv);
				//设置每项图片的宽高，因为有五个图片所以乘以5分之一
				ViewGroup.LayoutParams params = viewHolder.ivImage.getLayoutParams();
				// Each image is a square of one fifth of the screen width minus 20 px. On a 1080
				// px wide screen that is 216 - 20 = 196 px per side.
				params.height = Common.getScreenWidth(context) /5 - 20;
				params.width = Common.getScreenWidth(context) /5 - 20;
				viewHolder.ivImage.setLayoutParams(params);

				convertView.setTag(viewHolder);
			} else { // 否则从持有者中获取缓存视图
				viewHolder = (GridViewHolder) convertView.getTag();
			}

			ImageLoaderUtil.getInstance().displayImage("file://" + imgFilePath,
					viewHolder.ivImage, options);
			// The position is refreshed on every bind because holders are reused across positions.
			viewHolder.position = position;
			viewHolder.ivImage.setOnClickListener(onClickListener);
			return convertView;
		}

		public void setDatas(List<String> datas) {
			this.datas = datas;
		}
	}

	/**
	 * Holds one reason's display text and whether its checkbox is ticked. The adapter reads the
	 * flag on every bind.
	 */
	public class ComplainReasonModel {
		private String complainReason; // 投诉理由(即每个投诉的名称)
		private boolean checked = false;

		public ComplainReasonModel(String complainReason, boolean checked) {
			this.complainReason = complainReason;
			this.checked = checked;
		}

		public String getComplainReason() {
			return complainReason;
		}

		public void setComplainReason(String complainReason) {
			this.complainReason = complainReason;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

	}

	/**
	 * Caches the row's views in the convertView tag so recycled rows skip findViewById.
	 */
	public class ListViewHolder {
		public TextView tvReason;
		public CheckBox checkbox;
	}

	/**
	 * Caches the grid cell's image view together with the position it was last bound to.
	 */
	public class GridViewHolder {
		public ImageView ivImage;
		public int position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Tapping a row checks only that reason and stores its index. Unlike the checkbox, tapping
		// the same row again never unchecks it.
		int len = reasonAdapter.datas.size();
		for (int i = 0; i < len; i++) {
			if (i != position) {
				reasonAdapter.datas.get(i).setChecked(false);
			}
		}

		reasonAdapter.datas.get(position).setChecked(true);

		selectedIndex = position;

		reasonAdapter.notifyDataSetChanged();
	}

	/**
	 * 通知scrollview不要响应触摸事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		// 监听举报说明的touch事件
		case R.id.et_complain_explain:
			// While the finger moves inside the explanation field, the parent is told not to
			// intercept, so the text scrolls instead of the page. ACTION_UP hands control back to
			// the parent.
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				v.getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		// Returning false leaves the EditText free to handle the touch for cursor placement and
		// focus.
		return false;
	}
	
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("chat_group_change_closed_sucess");
		filter.addAction("chat_group_change_closed_failed");
		filter.addAction("chat_group_change_closed");
		receiver = new ChatComplainReceiver();
        // From API 33 the receiver is registered as not exported. On older releases, only senders
        // holding the CommonGlobal permission can deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
	}

	/**
	 * Handles three actions, each ignored unless its serverGroupId matches this screen's groupId.
	 */
	class ChatComplainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("chat_group_change_closed_sucess")) {//举报成功
				long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if (serverGroupId == groupId) {
					
					stopProgressDialog();
					Toast.makeText(GroupComplainViewActivity.this, 
							getString(R.string.chat_submitting_success),
							Toast.LENGTH_SHORT).show();
					// A success closes the screen, while a failure only dismisses the spinner and
					// leaves the form for another attempt.
					goBack();
				}
			} else if (action.equals("chat_group_change_closed_failed")) {//举报失败
				long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if (serverGroupId == groupId) {
					stopProgressDialog();
					Toast.makeText(GroupComplainViewActivity.this, 
							getString(R.string.chat_submitting_failed),
							Toast.LENGTH_SHORT).show();
				}
			} else if (action.equals("chat_group_change_closed")) {//群被服务器关闭
				long serverGroupId = intent.getLongExtra("serverGroupId", -1);//服务器群id
				boolean bClosed = intent.getBooleanExtra("closed", false);//是否被关闭
				// The dialog appears only if the broadcast says the group is closed. Confirming
				// returns to MainActivity with CLEAR_TOP and SINGLE_TOP, so an existing instance
				// is reused and the screens above it are removed.
				if (serverGroupId == groupId && bClosed) {
					CommonDialog customDialog = new CommonDialog(context);
					customDialog.setMessage(context
							.getString(R.string.chat_group_had_closed_for_complain))
							.setPositiveButton(
									context.getString(R.string.confirm),
									new CommonDialog.OnClickCallback() {
										@Override
										public void onClick() {
											Intent intent = new Intent(GroupComplainViewActivity.this,
													MainActivity.class);
											intent.setFlags(
													Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(intent);
											finish();
											overridePendingTransition(
													R.anim.slide_right_in,
													R.anim.slide_right_out);
										}
									}).show();
				}
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This count uses the raw length, while setData counts the trimmed text. For example, "
		// ab " shows 2 at start but 5 once edited.
		String priceWordCount = String.format(getString(R.string.count_word), s.length(), 1000);
		mCountView.setText(priceWordCount);
	}


	/**
	 * TextWatcher requires this method and beforeTextChanged, but the counter only needs
	 * onTextChanged, so both are left empty.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
}
