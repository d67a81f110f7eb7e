/*
 * Lets the user write a comment on a meeting, with text, emoji and a capped number of picked
 * images, then sends it in the background and reacts to the broadcast result. onCreate builds the
 * views, reads the meeting from the intent, registers MyReceiver and wires the listeners. On
 * publish, checkComment builds commentModel, sendComment hands it to a background thread, and the
 * progress dialog stays up until MyReceiver gets a success, failure or invalid-meeting broadcast.
 * imgUrls and imgPaths are index-aligned lists shared with PictureAdapter, and the activity's
 * isShowDelete is kept in step with the adapter's own flag that draws the delete badges.
 */
package com.lorsato.w.activity.meeting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.SelectPictureActivity;
import com.lorsato.w.base.BaseFragmentActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.MyNestGridView;
import com.lorsato.w.dao.MeetingCommentDao;
import com.lorsato.w.emotion.Emojicon;
import com.lorsato.w.emotion.EmojiconEditText;
import com.lorsato.w.emotion.EmojiconGridFragment;
import com.lorsato.w.emotion.EmojiconsFragment;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.MeetingCommentModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.DisplayUtils;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.MyToastUtil;

import java.util.ArrayList;

/**
 * 会议评论Activity
 * 
 */
public class MeetingCommentAddActivity extends BaseFragmentActivity implements View.OnClickListener,
    EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

  /** 返回view */
  private ImageView mBackView;

  /** 标题View */
  private TextView mTitleView;

  /** 可输入个数 */
  private TextView mRemainCountView;

  /** 评论输入界面 */
  private EmojiconEditText mCommentView;

  /** 图片 */
  private MyNestGridView mPictruesView;

  /** 表情 */
  private ImageView mFaceView;

  /** 发送按钮 */
  private Button mSendView;

  /** 表情区域布局 */
  private LinearLayout mFaceLayout;

  /** 当前会议 */
  private MeetingModel meetingModel;

  /** 评论对象 */
  private MeetingCommentModel commentModel;

  /** 等待进度条 */
  private ProgressSpinnerDialog mProgressDialog;

  /** 广播接收器 */
  private MyReceiver mReceiver;

  /** 选择照片 */
  private final int PIC_SELECT = 1;

  /** 选择图片 */
  private ImageView mPicSelectView;

  /** 图片适配器 */
  private PictureAdapter mPictrueAdapter;

  /** 是否显示删除按钮 */
  private boolean isShowDelete = false;

  /** 图片分割线 */
  private TextView mPicDevideView;

  /** 一条评论中图片的地址列表 */
  private ArrayList<String> imgUrls = new ArrayList<String>(0);

  /** 图片绝对路径 */
  private ArrayList<String> imgPaths = new ArrayList<String>(0);

  /**
   * The order matters: initView must run before getData, which writes into mTitleView, and before
   * setListener, which uses the views; the receiver is registered before any send can start.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.meeting_comment_add_activity);

    initView();

    getData();

    addReceiver();

    setListener();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // 保存删除角标状态和已选图片
    outState.putBoolean("comment_is_show_delete", isShowDelete);
    // Both lists are saved together so they are still index-aligned after a restore.
    outState.putStringArrayList("comment_img_url", imgUrls);
    outState.putStringArrayList("comment_img_path", imgPaths);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // This runs after onCreate; the restored lists replace the empty ones, and setAdapter then
    // shows the grid only if at least one image came back.
    isShowDelete = savedInstanceState.getBoolean("comment_is_show_delete");
    imgUrls = savedInstanceState.getStringArrayList("comment_img_url");
    imgPaths = savedInstanceState.getStringArrayList("comment_img_path");
    setAdapter();
  }

  /**
   * Reads the serialized MeetingModel stored under "meeting_model"; if it is absent, the title is
   * not set and checkComment builds no commentModel.
   */
  private void getData() {
    meetingModel = (MeetingModel) getIntent().getSerializableExtra("meeting_model");

    if (meetingModel != null) {
      mTitleView.setText(meetingModel.getTitle());
    }
  }

  @Override
  protected void initView() {
    // 解决键盘相关问题
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    mBackView = (ImageView) findViewById(R.id.iv_back);
    mTitleView = (TextView) findViewById(R.id.tv_title);
    mRemainCountView = (TextView) findViewById(R.id.tv_meeting_remain_count);
    TextView mTotalCountView = (TextView) findViewById(R.id.tv_meeting_total_count);
    mPicDevideView = (TextView) findViewById(R.id.tv_picture_devide);
    mCommentView = (EmojiconEditText) findViewById(R.id.eet_meeting_comment);
    mFaceView = (ImageView) findViewById(R.id.iv_face);
    mSendView = (Button) findViewById(R.id.bt_publish);
    mPicSelectView = (ImageView) findViewById(R.id.iv_photo);
    mPictruesView = (MyNestGridView) findViewById(R.id.gv_pictures);
    // The emoji grid is forced visible inside its fragment; showing and hiding is then done only
    // through the mFaceLayout container.
    Fragment emojFragment = getSupportFragmentManager().findFragmentById(R.id.emojicons);
    View mFaceFieldView = ((EmojiconsFragment) emojFragment).getEmojisView();
    mFaceFieldView.setVisibility(View.VISIBLE);
    mFaceLayout = (LinearLayout) findViewById(R.id.ll_face);

    // The total view shows the maximum length; the other counter actually shows the characters
    // used, starting at 0.
    int totalCount = MeetingGlobal.MEETING_COMMENT_MAX_LEN;
    mTotalCountView.setText(String.format(getString(R.string.product_text_total), totalCount));

    mRemainCountView.setText(Integer.toString(0));
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  protected void setListener() {
    mBackView.setOnClickListener(this);
    mSendView.setOnClickListener(this);
    mSendView.setOnClickListener(this);
    mFaceView.setOnClickListener(this);
    mPicSelectView.setOnClickListener(this);

    // 触摸输入框时让表情布局隐藏
    mCommentView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        mFaceLayout.setVisibility(View.GONE);
        // Returning false lets the EditText still handle the touch, so cursor placement and the
        // keyboard keep working after the emoji panel is hidden.
        return false;
      }
    });

    // onTextChanged keeps the full text and updates the counter, and afterTextChanged removes the
    // character just before the cursor whenever the text is over the limit.
    mCommentView.addTextChangedListener(new TextWatcher() {

      private String content;

      private int editStart;

      private int editEnd;

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        content = mCommentView.getText().toString();
        // The counter is only updated while the length is within the limit, so it never shows a
        // number above the maximum.
        if (content.length() <= MeetingGlobal.MEETING_COMMENT_MAX_LEN) {
          mRemainCountView.setText(Integer.toString(content.length()));
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        editStart = mCommentView.getSelectionStart();
        editEnd = mCommentView.getSelectionEnd();
        if (content.length() > MeetingGlobal.MEETING_COMMENT_MAX_LEN) {
          MyToastUtil.showToast(MeetingCommentAddActivity.this, getString(R.string.product_word_limit),
              Toast.LENGTH_SHORT);
          // Deleting inside afterTextChanged fires this watcher again, so the text is trimmed one
          // character per pass until it is back at the limit. Example: limit 200, typing at offset
          // 50 of a 200-char text gives 201 chars and selectionStart 51, so delete(50, 51) removes
          // the typed character.
          s.delete(editStart - 1, editEnd);
        }
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        onBackPressed();
        break;

      // checkComment both validates and builds commentModel; the delete badges are cleared whether
      // or not anything is sent.
      case R.id.bt_publish:
        if (checkComment()) {
          sendComment();
        }
        // 清除删除角标
        if (mPictrueAdapter != null) {
          isShowDelete = false;
          mPictrueAdapter.setIsShowDelete(false);
        }
        break;

      case R.id.iv_face:
        emojiHandler();
        break;

      // Delete mode is left before picking, so badges are not shown while images are added.
      case R.id.iv_photo: // 选择照片
        if (mPictrueAdapter != null) {
          if (isShowDelete == true) {
            isShowDelete = false;
          }
          mPictrueAdapter.setIsShowDelete(false);
        }

        // At the limit no picker opens and only a toast explains the cap.
        if (imgUrls.size() >= MeetingGlobal.MEETING_COMMENT_ADD_IMG_LIMIT) {
          mPicSelectView.setClickable(false);
          MyToastUtil.showToast(MeetingCommentAddActivity.this,
              String.format(getString(R.string.post_add_image_limit), MeetingGlobal.MEETING_COMMENT_ADD_IMG_LIMIT), Toast.LENGTH_SHORT);
          mPicSelectView.setClickable(true);
        }
        else {
          Intent intent = new Intent(this, SelectPictureActivity.class);
          // Passes the overall limit and how many images are already attached; the result comes
          // back to onActivityResult under PIC_SELECT.
          intent.putExtra("image_select_size", MeetingGlobal.MEETING_COMMENT_ADD_IMG_LIMIT);
          intent.putExtra("post_added_image_size", imgUrls.size());
          startActivityForResult(intent, PIC_SELECT);
          overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);
        }
        break;
      default:
        break;
    }
  }

  /**
   * 表情输入处理
   */
  private void emojiHandler() {
    // Toggles the emoji panel. When opening it, the keyboard is hidden first and the panel appears
    // after a 100 ms delay, so the two are not on screen at once.
    if (mFaceLayout.isShown()) {
      mFaceLayout.setVisibility(View.GONE);
    }
    else {
      hideSoftInputWindow();
      mFaceLayout.postDelayed(new Runnable() {
        @Override
        public void run() {
          mFaceLayout.setVisibility(View.VISIBLE);
        }
      }, 100);
    }
  }

  /**
   * 隐藏键盘
   */
  private void hideSoftInputWindow() {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(mCommentView.getWindowToken(), 0);
  }

  /**
   * 检查评论内容
   * 
   * @return true 内容不为空 false 内容为空
   */
  private boolean checkComment() {
    // A comment is invalid only when the trimmed text is empty and no image is attached; text of
    // only spaces with one image passes, and the untrimmed text is stored.
    boolean isValid = true;
    String textContent = mCommentView.getText().toString();
    if (TextUtils.isEmpty(textContent.trim()) && imgUrls.size() == 0) {
      isValid = false;
      Toast.makeText(this, getString(R.string.product_not_add_content), Toast.LENGTH_SHORT).show();
    }
    else {
      if (meetingModel != null) {

        commentModel =
            new MeetingCommentModel(0L, meetingModel.getMeetingId(), LorsatoApp.getInstance(this).getRoot().getMe().accountId,
                System.currentTimeMillis(), textContent, null, imgPaths, 1);
      }
    }

    return isValid;
  }

  /**
   * 发送评论
   */
  private void sendComment() {
    hideSoftInputWindow();
    isShowDelete = false;
    if (mFaceLayout.isShown()) {
      mFaceLayout.setVisibility(View.GONE);
    }
    // With no network, only a toast is shown and the dialog never opens. Otherwise the reply
    // arrives later as a broadcast to MyReceiver, which dismisses the dialog.
    if (DeviceUtil.isNetConnected(this)) {
      showProgressDialog();

      new Thread() {
        @Override
        public void run() {
          // The model is converted to PDU blocks and sent off the UI thread at background
          // priority.
          android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
          ArrayList<PDUDataBlock> commentData = new ArrayList<PDUDataBlock>(0);
          commentData.addAll(commentModel.getAsPDUDataBlock());
          LorsatoApp.getInstance(MeetingCommentAddActivity.this).getRoot().getC2SCtrl().addMeetingCommentMsg(commentData);
        }

      }.start();
    }
    else {
      Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * One dialog is created lazily and reused for every send.
   */
  private void showProgressDialog() {
    if (mProgressDialog == null) {
      mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.product_loading));
    }

    mProgressDialog.show(true);
  }

  private void stopProgressDialog() {
    if (mProgressDialog != null) {
      mProgressDialog.dismiss();
    }
  }

  /**
   * Two request codes come back here: PIC_SELECT from the picker, and 10 from
   * MeetingInValidActivity, whose result 11 is passed on as this screen's own result before it
   * closes.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 返回选择的照片
    if (resultCode == RESULT_OK && data != null) {
      if (requestCode == PIC_SELECT) {
        // The picker returns the chosen images as a serialized ArrayList of Uri.
        ArrayList<Uri> images = (ArrayList<Uri>) data.getSerializableExtra("images");
        if (imgUrls.size() >= MeetingGlobal.MEETING_COMMENT_ADD_IMG_LIMIT) {
          Toast.makeText(MeetingCommentAddActivity.this, String.format(getString(R.string.max_add_image_limit), MeetingGlobal.MEETING_COMMENT_ADD_IMG_LIMIT),
              Toast.LENGTH_SHORT).show();
        }
        else {
          setImgs(images);
          setAdapter();
        }
      }
    }
    else if (resultCode == 11 && requestCode == 10) {// 会议已经无效时，结束当前页面
      setResult(11);
      onBackPressed();
    }
  }

  /**
   * 添加图片
   * 
   * @param images
   */
  private void setImgs(ArrayList<Uri> images) {
    String path = null;
    for (Uri uri : images) {
      if (imgUrls.size() >= MeetingGlobal.MEETING_COMMENT_ADD_IMG_LIMIT) {
        Toast.makeText(MeetingCommentAddActivity.this, String.format(getString(R.string.max_add_image_limit), MeetingGlobal.MEETING_COMMENT_ADD_IMG_LIMIT),
            Toast.LENGTH_SHORT).show();
        break;
      }
      path = "file://" + uri.getPath();
      imgUrls.add(path);
      imgPaths.add(uri.getPath());
    }
  }

  /**
   * 设置图片适配器
   */
  private void setAdapter() {
    // The adapter and its listeners are created on the first call that has images; later calls
    // only refresh it. This is why other code checks mPictrueAdapter for null.
    if (imgUrls.size() > 0) {
      mPictruesView.setVisibility(View.VISIBLE);
      mPicDevideView.setVisibility(View.VISIBLE);
      if (mPictrueAdapter == null) {
        mPictrueAdapter = new PictureAdapter(this);
        mPictruesView.setAdapter(mPictrueAdapter);

        mPictruesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Outside delete mode a tap opens the viewer at the tapped image with the full url
            // list; in delete mode a tap only leaves delete mode.
            if (isShowDelete == false) {
              Intent intent = new Intent(MeetingCommentAddActivity.this, ImagesViewActivity.class);
              intent.putExtra("image_url", imgUrls);
              intent.putExtra("current_img", position);
              startActivity(intent);
              overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
            }
            else {
              isShowDelete = false;
              mPictrueAdapter.setIsShowDelete(false);
            }
          }
        });

        mPictruesView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

          @Override
          public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press toggles the badges on every item, and returning true keeps the tap
            // handler from also firing.
            isShowDelete = !isShowDelete;
            mPictrueAdapter.setIsShowDelete(isShowDelete);
            return true;
          }
        });
      }
      else {
        mPictrueAdapter.notifyDataSetChanged();
      }
    }
    else {
      mPictruesView.setVisibility(View.GONE);
      mPicDevideView.setVisibility(View.GONE);
    }
  }

  /**
   * 添加广播接收器
   */
  private void addReceiver() {
    // Listens for the three actions sent about comment results and meeting validity. On API 33 and
    // above the receiver is registered as not exported; on older versions, senders are limited by
    // the permission from CommonGlobal.
    IntentFilter filter = new IntentFilter();
    filter.addAction("meeting_comment_add_success");
    filter.addAction("meeting_comment_add_failed");
    filter.addAction("meeting_is_not_valid");
    mReceiver = new MyReceiver();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
    else {
      registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean flag = false;
    // In delete mode the back key only leaves delete mode, and super.onKeyDown is skipped, so this
    // screen stays open.
    if (keyCode == KeyEvent.KEYCODE_BACK && isShowDelete == true) {
      isShowDelete = false;
      mPictrueAdapter.setIsShowDelete(false);
    }
    else {
      flag = super.onKeyDown(keyCode, event);
    }
    return flag;
  }

  @Override
  protected void onDestroy() {
    // The dialog is dismissed before the activity goes away, and the receiver registered in
    // onCreate is removed here.
    stopProgressDialog();
    unregisterReceiver(mReceiver);
    super.onDestroy();
  }

  /**
   * Shared exit path for the back icon, the success dialog and the invalid-meeting result, always
   * with the slide-right animation.
   */
  @Override
  public void onBackPressed() {
    finish();
    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
  }

  /**
   * The emoji fragment's callbacks edit mCommentView directly, so the TextWatcher length limit
   * also applies to emoji input.
   */
  @Override
  public void onEmojiconBackspaceClicked(View v) {
    EmojiconsFragment.backspace(mCommentView);
  }

  @Override
  public void onEmojiconClicked(Emojicon emojicon) {
    EmojiconsFragment.input(mCommentView, emojicon);
  }

  /**
   * 广播接收器，处理评论发送结果及会议失效通知
   * 
   */
  class MyReceiver extends BroadcastReceiver {
    /**
     * The local comment id defaults to 0 when the extra is missing. Every action ends by
     * dismissing the progress dialog.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      long localCommentId = intent.getLongExtra("comment_local_id", 0);
      if ("meeting_comment_add_success".equals(action)) {
        new CommonDialog(MeetingCommentAddActivity.this).setMessage(getString(R.string.product_comment_send_success1))
            .setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {

              @Override
              public void onClick() {
                // The OK button only closes the emoji panel if it is open; otherwise it leaves the
                // screen.
                if (mFaceLayout.isShown()) {
                  mFaceLayout.setVisibility(View.GONE);
                }
                else {
                  MeetingCommentAddActivity.this.onBackPressed();
                }
              }
            }).show();
      }
      else if ("meeting_comment_add_failed".equals(action)) {
        Toast.makeText(MeetingCommentAddActivity.this, getString(R.string.meeting_comment_add_failed), Toast.LENGTH_SHORT).show();
        // On failure, the locally stored copy of the comment is deleted by the id sent in the
        // broadcast.
        MeetingCommentDao.deleteCommentById(localCommentId);
      }
      else if ("meeting_is_not_valid".equals(action)) {// 判断会议是否被禁用或关闭
        // The invalid screen opens only while this activity is the app's current one. It uses
        // request code 10 so that its result 11 closes this screen in onActivityResult.
        if (LorsatoApp.currentActivity == MeetingCommentAddActivity.this) {
          String title = intent.getStringExtra("invalidTitle");
          Intent intentInvalid = new Intent(MeetingCommentAddActivity.this, MeetingInValidActivity.class);
          intentInvalid.putExtra("invalidTitle", title);// 传递当前页面无效的提示语
          intentInvalid.putExtra("activityFromWhere", 1); // 当前页面标识
          startActivityForResult(intentInvalid, 10);
          overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
      }
      stopProgressDialog();
    }
  }

  /**
   * 图片适配器
   */
  class PictureAdapter extends BaseAdapter {
    /**
     * Reads the activity's imgUrls and imgPaths directly. Its own isShowDelete decides badge
     * visibility, and setIsShowDelete redraws the grid.
     */
    private Context context;

    private DisplayImageOptions options;

    private boolean isShowDelete;

    public PictureAdapter(Context context) {
      this.context = context;
      options = ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRounded();
    }

    public void setIsShowDelete(boolean isShowDelete) {
      this.isShowDelete = isShowDelete;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return imgUrls.size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      final String imgUrl = imgUrls.get(position);
      final String imgPath = imgPaths.get(position);
      ViewHolder viewHolder;
      if (convertView == null) {
        convertView = View.inflate(context, R.layout.meeting_comment_add_img_item, null);
        viewHolder = new ViewHolder();
        viewHolder.mImgView = (ImageView) convertView.findViewById(R.id.iv_picture);
        viewHolder.mDelView = (ImageView) convertView.findViewById(R.id.iv_delete);
        // 动态设置图片大小，让图片显示成正方形
        ViewGroup.LayoutParams ivParams = viewHolder.mImgView.getLayoutParams();
        // Makes each cell square: screen width minus 145 dp, split in three. Example: a 1080 px
        // screen at density 3 gives (1080 - 435) / 3 = 215 px.
        ivParams.height = (Common.getScreenWidth(context) - DisplayUtils.dip2px(context, 145)) / 3;
        ivParams.width = ivParams.height;
        viewHolder.mImgView.setLayoutParams(ivParams);
        viewHolder.mDelView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        convertView.setTag(viewHolder);
      }
      else {
        viewHolder = (ViewHolder) convertView.getTag();
      }

      // 显示图片
      if (imgUrls.size() != 0) {
        ImageLoaderUtil.getInstance().displayImage(imgUrl, viewHolder.mImgView, options);
      }

      viewHolder.mDelView.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
      // The listener is set again on every bind because recycled views must capture the strings
      // for the current position. Removal is by value, so the first equal entry is dropped from
      // each list.
      viewHolder.mDelView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          imgUrls.remove(imgUrl);
          imgPaths.remove(imgPath);
          if (imgUrls.size() == 0) {
            // Only the divider is hidden here when the last image goes; the grid redraws with a
            // count of 0.
            mPicDevideView.setVisibility(View.GONE);
          }
          notifyDataSetChanged();
        }
      });

      return convertView;
    }

    class ViewHolder {
      ImageView mImgView;

      ImageView mDelView;
    }
  }

  /**
   * Scales a loaded bitmap so its longer side fits the cell size while keeping its aspect ratio;
   * images already small enough keep a scale of 1. Example: cell 215 and an 800x600 image give
   * scale 215/800 = 0.26875, so 215x161.
   */
  class ImgDisplayListener extends SimpleImageLoadingListener {
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

      int widthOld = loadedImage.getWidth();
      int heightOld = loadedImage.getHeight();

      // The sizes are divided as integers before conversion to float, so the cell size is a whole
      // number of pixels.
      float maxWidth = (Common.getScreenWidth(MeetingCommentAddActivity.this) - DisplayUtils.dip2px(MeetingCommentAddActivity.this, 145)) / 3;
      float scaleRate = 1f;

      if (widthOld > maxWidth || heightOld > maxWidth) {

        if (widthOld > heightOld) {
          scaleRate = maxWidth / widthOld;
        }
        else {
          scaleRate = maxWidth / heightOld;
        }

      }

      Matrix matrix = new Matrix();
      matrix.postScale(scaleRate, scaleRate);

      Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, widthOld, heightOld, matrix, true);
      ((ImageView) view).setImageBitmap(bitmap);

      // The view is sized to a square cell even when the scaled bitmap is not square.
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (maxWidth), (int) (maxWidth));
      view.setLayoutParams(lp);

    }
  }
}
