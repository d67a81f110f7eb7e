/*
 * Screen for writing a comment on a product, made of text with emoji, an optional single picture
 * and a chosen topic, and sending it to the server. The product comes in the launching Intent, the
 * view setup must run before it is read, and click, touch and text listeners are attached last. On
 * send, checkComment builds a ProductCommentModel, sendTopic passes its PDU blocks to the
 * client-to-server controller, and the send button stays disabled until a broadcast reports
 * success or failure. MyReceiver handles those outcomes and an invalid-product notice, and
 * TopicPopup sets the topic byte that the next checkComment reads.
 */
package com.lorsato.w.activity.product;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.SelectPictureActivity;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.base.BaseFragmentActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.ProductCommentAllDao;
import com.lorsato.w.emotion.Emojicon;
import com.lorsato.w.emotion.EmojiconEditText;
import com.lorsato.w.emotion.EmojiconGridFragment;
import com.lorsato.w.emotion.EmojiconsFragment;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.ProductCommentModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.LocalImageLoader;
import com.lorsato.w.utils.MyToastUtil;

import java.util.ArrayList;

public class ProductCommentAddActivity extends BaseFragmentActivity implements View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private ImageView mBackView;
    private TextView mTitleView;
    /**
     * Arrow that opens the topic popup; its image flips between drop-up and drop-down while the
     * popup is open.
     */
    private ImageView mTopicSelectView;
    private EmojiconEditText mTopicView;
    private ImageView mPicSelectView;
    private ImageView mPicView;
    private ImageView mDeleteView;
    private ImageView mFaceView;
    private TextView mTopicItemView;
    /**
     * Separator shown only while a picture is attached; setImg shows it and the delete handler
     * hides it.
     */
    private TextView mPicDevideView;
    /**
     * Shows the current character count of the comment text, not the remainder; the TextWatcher
     * updates it.
     */
    private TextView mRemainCountView;
    private MyReceiver mReceiver;
    private Button mSendView;
    private TopicPopup topicPopup;
    /**
     * Built by checkComment just before sending and updated with server ids by MyReceiver on
     * success, so it always describes the last comment sent.
     */
    private ProductCommentModel commentModel;
    /**
     * Local file path of the attached picture, or null when none; it is saved across recreation
     * and decides whether the image field becomes "0" or the comment id on success.
     */
    private String imagePath;
    private ProductModel productModel;
    /**
     * Topic code set by TopicPopup: 0 general, 1 product, 2 price, 3 service; the field default of
     * 0 matches the general label set in initView.
     */
    private byte topic;
    private LinearLayout mFaceLayout;
    private LinearLayout mDelLayout;
    private FrameLayout mPicLayout;
    private ProgressSpinnerDialog mProgressDialog;
    /**
     * Request code for the picture picker; onActivityResult only accepts a picked image under this
     * code.
     */
    private final int PIC_SELECT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_comment_add_activity);
        initView();
        // Runs after initView because it writes the product title into mTitleView.
        getData();
        addReceiver();
        setListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the image path is saved; the typed text is left to the EditText's own state.
        outState.putString("image", imagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imagePath = savedInstanceState.getString("image");
        // Redraws the picture preview from the restored path; setImg does nothing when no image
        // was attached.
        setImg();
    }

    /**
     * Expects the "product_model" serializable extra; the title and, later, the product id and
     * captain id all come from it.
     */
    private void getData() {
        Intent intent = getIntent();
        productModel = (ProductModel) intent.getSerializableExtra("product_model");
        mTitleView.setText(productModel.getTitle());
    }

    /**
     * init the screen view and show the emotion panel's emoji view
     */
    @Override
    protected void initView() {
        // Resize mode makes the window shrink when the keyboard opens, so the bottom bar and emoji
        // panel stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mTopicItemView = (TextView) findViewById(R.id.tv_topic);
        mPicDevideView = (TextView) findViewById(R.id.tv_picture_devide);
        mTopicSelectView = (ImageView) findViewById(R.id.iv_more);
        mTopicView = (EmojiconEditText) findViewById(R.id.eet_topic);
        mRemainCountView = (TextView) findViewById(R.id.tv_product_remain_count);
        TextView mTotalCountView = (TextView) findViewById(R.id.tv_product_total_count);
        mFaceView = (ImageView) findViewById(R.id.iv_face);
        mSendView = (Button) findViewById(R.id.bt_send);
        mPicSelectView = (ImageView) findViewById(R.id.iv_photo);
        mPicLayout = (FrameLayout) findViewById(R.id.fl_picture);
        mPicView = (ImageView) findViewById(R.id.iv_picture);
        mDeleteView = (ImageView) findViewById(R.id.iv_delete);

        mTopicItemView.setText(getString(R.string.product_comment_general));
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.emojicons);
        // The emoji fragment is declared in the layout, so it already exists here; its grid view
        // is made visible, while mFaceLayout controls whether the panel is seen.
        View mFaceFieldView = ((EmojiconsFragment) f).getEmojisView();
        mFaceFieldView.setVisibility(View.VISIBLE);
        mFaceLayout = (LinearLayout) findViewById(R.id.ll_face);
        mDelLayout = (LinearLayout) findViewById(R.id.ll_iv_delete);

        // The total label is formatted with the 1000-character limit that the TextWatcher
        // enforces, and the counter starts at 0 for empty text.
        mTotalCountView.setText(String.format(getString(R.string.product_text_total), 1000));
        mRemainCountView.setText(Integer.toString(0));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mSendView.setOnClickListener(this);
        mTopicSelectView.setOnClickListener(this);
        mSendView.setOnClickListener(this);
        mFaceView.setOnClickListener(this);
        mPicSelectView.setOnClickListener(this);
        mDelLayout.setOnClickListener(this);
        mPicView.setOnClickListener(this);
        mTopicView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text field hides the emoji panel; returning false leaves the touch
                // to the EditText, so it still takes focus and opens the keyboard.
                mFaceLayout.setVisibility(View.GONE);
                return false;
            }
        });

        mPicView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press toggles the delete icon; returning true consumes the event, so the
                // normal click handler does not also open the viewer.
                if (mDeleteView.isShown()) {
                    mDeleteView.setVisibility(View.GONE);
                } else {
                    mDeleteView.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        mTopicView.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;
            private String content;

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole text after each change; the counter only updates while the
                // length is at most 1000, so it never shows more than the limit.
                content = mTopicView.getText().toString();
                if (content.length() <= 1000) {
                    mRemainCountView.setText(Integer.toString(content.length()));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                editStart = mTopicView.getSelectionStart();
                editEnd = mTopicView.getSelectionEnd();
                // Over the limit, the range from one character before the selection start to the
                // selection end is deleted. Example: 1001 characters with the cursor at 1001
                // deletes [1000, 1001), leaving 1000, and that delete calls onTextChanged again,
                // setting the counter to 1000.
                if (content.length() > 1000) {
                    MyToastUtil.showToast(ProductCommentAddActivity.this, getString(R.string.product_word_limit), Toast.LENGTH_SHORT);
                    s.delete(editStart - 1, editEnd);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case R.id.iv_more:
                showTopicSelectPopup();
                break;
            case R.id.iv_face:
                emojiHandler();
                break;
            case R.id.iv_photo:
                Intent intent = new Intent(this, SelectPictureActivity.class);
                intent.putExtra("image_select_size", 1);
                // The picker is limited to one image and answers under PIC_SELECT, handled in
                // onActivityResult.
                startActivityForResult(intent, PIC_SELECT);
                overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);
                break;
            case R.id.iv_picture:
                if (mDeleteView.isShown()) {
                    mDeleteView.setVisibility(View.GONE);
                } else {
                    intent = new Intent(ProductCommentAddActivity.this, ImagesViewActivity.class);
                    ArrayList<String> imageUrlList = new ArrayList<>(0);
                    imageUrlList.add("file://" + imagePath);
                    intent.putExtra("image_url", imageUrlList);
                    intent.putExtra("current_img", 0);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
                }
                break;
            case R.id.bt_send:
                // The comment is only sent when checkComment has built commentModel, that is when
                // text or an image is present.
                if (checkComment()) {
                    sendTopic();
                }
                break;
            case R.id.ll_iv_delete:
                // Removing the picture hides its frame, delete icon and separator and clears
                // imagePath, so a later send treats the comment as text-only.
                mPicLayout.setVisibility(View.GONE);
                mDeleteView.setVisibility(View.GONE);
                mPicDevideView.setVisibility(View.GONE);
                imagePath = null;
                break;
            default:
                break;
        }
    }
    /**
     * set show/hide face view logic
     */
    private void emojiHandler() {
        // When the panel is hidden, the keyboard is closed first and the panel appears 100 ms
        // later, giving the keyboard time to go so the two are not both on screen.
        if (mFaceLayout.isShown()) {
            mFaceLayout.setVisibility(View.GONE);
        } else {
            hideSoftInputWindow();
            mFaceLayout.postDelayed(new Runnable() {
                public void run() {
                    mFaceLayout.setVisibility(View.VISIBLE);
                }
            }, 100L);
        }
    }

    /**
     * Uses the text field's window token, so this works whichever view currently has focus.
     */
    private void hideSoftInputWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTopicView.getWindowToken(), 0);
    }

    /**
     * Text is trimmed before checking, so whitespace alone counts as empty; the comment is
     * rejected only when both the text and the image path are empty.
     */
    private boolean checkComment() {
        boolean result = true;

        String textContent = mTopicView.getText().toString().trim();
        if (TextUtils.isEmpty(textContent) && TextUtils.isEmpty(imagePath)) {
            Toast.makeText(this, getString(R.string.product_not_add_content), Toast.LENGTH_SHORT).show();
            result = false;
        } else {
            // The model carries id 0, the product id, the current user's account id, the current
            // time, the chosen topic, the trimmed text and the image path; MyReceiver fills in
            // real ids after the server answers.
            commentModel = new ProductCommentModel(0L, productModel.getProductId(),
                    LorsatoApp.getInstance(this).getRoot().getMe().accountId, System.currentTimeMillis(),
                    topic, textContent, imagePath, null, 1);
        }
        return result;
    }

    private void sendTopic() {
        // The button stays unclickable until MyReceiver receives a success or failure broadcast,
        // or immediately below when there is no network.
        mSendView.setClickable(false);
        hideSoftInputWindow();
        if (mFaceLayout.isShown()) {
            mFaceLayout.setVisibility(View.GONE);
        }
        if (DeviceUtil.isNetConnected(this)) {
            showProgressDialog();
            ArrayList<PDUDataBlock> topicData = new ArrayList<PDUDataBlock>(0);
            // The comment is serialized into PDU blocks and queued with the client-to-server
            // controller; the result arrives later as a broadcast, not as a return value.
            topicData.addAll(commentModel.getAsPDUDataBlock());
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().addProductCommentMsg(topicData);
        } else {
            Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            mSendView.setClickable(true);
        }
    }

    private void showTopicSelectPopup() {
        // The popup is created once and reused, so the chosen topic's view listeners are only set
        // up on first use.
        if (topicPopup == null) {
            topicPopup = new TopicPopup();
        }
        // Shifted left by a third of the arrow's measured width so the list lines up under it; for
        // example, an arrow 90 px wide moves the popup 30 px left.
        topicPopup.showAsDropDown(mTopicSelectView,
                -(mTopicSelectView.getMeasuredWidth() / 3), 0);
        mTopicSelectView.setImageResource(R.drawable.icondropuplist);
    }

    /**
     * Called from TopicPopup's own click handler, so topicPopup is never null when this runs.
     */
    public void dismissTopicPopup() {
        if (topicPopup.isShowing()) {
            topicPopup.dismiss();
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            // Created on first send and reused; show(true) comes from ProgressSpinnerDialog and
            // stopProgressDialog dismisses it.
            mProgressDialog = new ProgressSpinnerDialog(this, this.getString(R.string.product_loading));
        }
        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked image needs RESULT_OK, data and the PIC_SELECT code; its path comes straight
        // from the returned Uri.
        if (resultCode == RESULT_OK && data != null && requestCode == PIC_SELECT) {
            imagePath = data.getData().getPath();
            setImg();
        } else if (resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID && requestCode == 11) {
            setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
            onBackPressed();
        }
    }

    private void setImg() {
        if (imagePath != null) {
            ViewGroup.LayoutParams lp = mPicView.getLayoutParams();
            // The preview is a square half the screen width wide, for example 540 x 540 on a
            // 1080-pixel-wide screen.
            lp.width = Common.getScreenWidth(this) / 2;
            lp.height = Common.getScreenWidth(this) / 2;
            mPicView.setLayoutParams(lp);
            LocalImageLoader.getInstance().loadImage(imagePath, mPicView);
            mPicDevideView.setVisibility(View.VISIBLE);
            mPicLayout.setVisibility(View.VISIBLE);
        }
    }

    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("product_comment_add_success");
        filter.addAction("product_comment_add_failed");
        filter.addAction("product_is_not_valid");
        mReceiver = new MyReceiver();
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED; older versions
        // instead require senders to hold the permission from CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        // The receiver registered in onCreate is released here, and the progress dialog is
        // dismissed first so it does not outlive the window.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel; only a second press finishes the screen with the
        // slide-out animation.
        if (mFaceLayout.isShown()) {
            mFaceLayout.setVisibility(View.GONE);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    /**
     * Drop-down list of the four comment topics; a choice sets both the topic label and the topic
     * byte read by checkComment.
     */
    class TopicPopup extends PopupWindow implements View.OnClickListener {
        @SuppressLint("InflateParams")
        public TopicPopup() {
            View view = LayoutInflater.from(ProductCommentAddActivity.this).inflate(R.layout.product_topic_popup, null);
            view.setBackgroundResource(R.drawable.deal_pre_menu_bg);
            view.findViewById(R.id.ll_general).setOnClickListener(this);
            view.findViewById(R.id.ll_product).setOnClickListener(this);
            view.findViewById(R.id.ll_price).setOnClickListener(this);
            view.findViewById(R.id.ll_service).setOnClickListener(this);

            this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            this.setContentView(view);
            // A background drawable together with outside touch lets a tap outside the popup
            // dismiss it, and the dismiss listener then restores the drop-down arrow.
            this.setBackgroundDrawable(new ColorDrawable());
            this.setOutsideTouchable(true);
            this.setOnDismissListener(new OnDismissListener() {
                public void onDismiss() {
                    mTopicSelectView.setImageResource(R.drawable.icondropdownlist);
                }
            });
            this.setFocusable(true);
        }

        @Override
        public void onClick(View view) {
            // The popup closes before the topic is applied, so the arrow icon is reset for every
            // choice.
            dismissTopicPopup();
            switch (view.getId()) {
                case R.id.ll_product:
                    mTopicItemView.setText(getString(R.string.product_comment_product));
                    topic = 1;
                    break;
                case R.id.ll_price:
                    mTopicItemView.setText(getString(R.string.product_comment_price));
                    topic = 2;
                    break;
                case R.id.ll_general:
                    mTopicItemView.setText(getString(R.string.product_comment_general));
                    topic = 0;
                    break;
                case R.id.ll_service:
                    mTopicItemView.setText(getString(R.string.product_comment_service));
                    topic = 3;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the server results for a sent comment and the invalid-product notice, and dismisses
     * the progress dialog for every action it receives.
     */
    class MyReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The local row id of the comment is read for every action; success stores it in the
            // model and failure deletes that row.
            long localCommentId = intent.getLongExtra("comment_local_id", 0);
            if ("product_comment_add_success".equals(action)) {
                mSendView.setClickable(true);
                long commentId = intent.getLongExtra("comment_id", 0);
                commentModel.setId(localCommentId);
                commentModel.setCommentId(commentId);
                // The image field becomes "0" when no picture was attached, and otherwise the
                // server comment id as text.
                commentModel.setImage(imagePath == null ? "0" : Long.toString(commentId));
                ProductCommentAllDao.updateCommentByCommentId(commentModel);
                // The success message depends on whether the current user is the product's
                // captain; either dialog's OK button goes back through onBackPressed.
                if (productModel.getCaptainId() == LorsatoApp.getInstance(ProductCommentAddActivity.this).
                        getRoot().getMe().accountId) {
                    new CommonDialog(ProductCommentAddActivity.this)
                            .setMessage(getString(R.string.product_comment_send_success1))
                            .setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
                                @Override
                                public void onClick() {
                                    onBackPressed();
                                }
                            })
                            .show();
                } else {
                    new CommonDialog(ProductCommentAddActivity.this)
                            .setMessage(getString(R.string.product_comment_send_success2))
                            .setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
                                @Override
                                public void onClick() {
                                    onBackPressed();
                                }
                            })
                            .show();
                }
            } else if ("product_comment_add_failed".equals(action)) {
                mSendView.setClickable(true);
                Toast.makeText(ProductCommentAddActivity.this, getString(R.string.product_comment_add_failed), Toast.LENGTH_SHORT).show();
                // The local copy of the failed comment is removed, and the re-enabled send button
                // lets the user try again.
                ProductCommentAllDao.deleteCommentById(localCommentId);
            } else if ("product_is_not_valid".equals(action) &&
                    LorsatoApp.currentActivity == ProductCommentAddActivity.this) {
                String title = intent.getStringExtra("invalidTitle");
                Intent intentInvalid = new Intent(ProductCommentAddActivity.this, MeetingInValidActivity.class);
                intentInvalid.putExtra("activityFromWhere", 2);
                intentInvalid.putExtra("invalidTitle", title);
                // Request code 11 is matched in onActivityResult to close this screen when the
                // invalid screen reports it.
                startActivityForResult(intentInvalid, 11);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
            stopProgressDialog();
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // The emoji fragment's static helpers act directly on the comment field, so backspace and
        // emoji input go through the same TextWatcher and character limit as typing.
        EmojiconsFragment.backspace(mTopicView);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mTopicView, emojicon);
    }
}
