/*
 * Lets the user send a red envelope ("lucky money") to a group chat. The lucky type takes the
 * entered figure as the total; the ordinary type takes it as a per-envelope amount and multiplies
 * it by the count. onCreate reads the group id, builds the views, loads the decrypted balance and
 * group info, wires the text watchers and registers a broadcast receiver. The watchers keep the
 * shared fields amount and luckyMoneyNumForOrdinaryType and the total shown in amountTv in step.
 * sendHandler validates against those fields, checks phone binding and pay-password setup, then
 * payDialogHandler sends the request. Results come back as broadcasts to MyReceiver, which
 * restores the UI, updates the balance or closes the screen.
 */
package com.lorsato.w.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.me.RechargeActivity;
import com.lorsato.w.activity.me.SetPayPassActivity;
import com.lorsato.w.activity.me.SetPhoneActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ChatGroupModel;
import com.lorsato.w.services.CommonService;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @summary 群聊发红包
 *
 */
public class LuckyMoneyGroupViewActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView backIv;
	private TextView rechargeTv;
	private EditText enterAmountEt, descriptionTv,memberEt;
	private TextView balanceTv, amountTv,amountTitleTv;
	private Button sendLuckymoneyBtn;
	private RadioGroup radioGroup;
	private RadioButton luckyBtn, ordinaryBtn;
	private View luckyLine, ordinaryLine;
	private TextView memberSizeTv;
	private Toast toast;

	/**
	 * Holds luckIndex (0) or ordinaryIndex (1); the amount watcher, setAmountTxt, sendHandler and
	 * the lucky_money_type JSON field all branch on it.
	 */
	private int currentSelectIndex = 0;
	private final int luckIndex = 0, ordinaryIndex = 1;

	private ImageView avatarImgView;
	private TextView nameTv;

	/**
	 * Set from the decrypted stored value, which initData formats with changeFen2Yuan, so
	 * sendHandler compares it with totals converted by changeYuan2Fen.
	 */
	private int balance = 0;
	/**
	 * Count typed into memberEt, 0 while the field is empty; it multiplies the amount only in
	 * ordinary mode.
	 */
	private int luckyMoneyNumForOrdinaryType = 0;
	/**
	 * Absolute value of the entered figure in yuan; 0 when the field is empty, "." or zero.
	 */
	private double amount = 0;
	private ScrollView contentScrollView;// 内容
	private Handler handler = new Handler();
	/**
	 * -1 when the intent carries no group_id extra.
	 */
	private long groupId;
	private LoadingCartoonDialog mProgressDialog;
	private TextView mCountView;//限制msg内容
	private MyReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initData, which queries the group record, avatar and member count with it.
		groupId = getIntent().getLongExtra("group_id", -1);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lucky_money_group_view_layout);
		// initView has to run first, since initData and setListener dereference the view fields it
		// fills.
		initView();
		initData();
		setListener();
		initReceiver();
	}

	// 从本地获得余额
	private void initData() {
		// 从本地设置获取余额
		String balanceCash = SettingsDao.getValueByName("cash");
		// Both an empty value and the literal text "null" skip the block, leaving balance at 0 and
		// the balance label unset.
		if (!Validator.isEmpty(balanceCash) && !"null".equals(balanceCash)) {
			// 获得用户私有私钥
			String deviceId = LorsatoApp.getInstance(this).getDeviceId_2();
			// The stored balance is encrypted with the device id as the key, so it only decrypts
			// on this device.
			String accountCashStr = new AESCipher().decryptString(balanceCash,
					deviceId);
			String yuanString = null;
			try {
				// If the decrypted text is not an integer, the exception is printed and yuanString
				// stays null.
				yuanString = CommonService.changeFen2Yuan(Integer
						.parseInt(accountCashStr));
			} catch (Exception e) {
				e.printStackTrace();
			}

			balanceTv.setText(String.format(
					getString(R.string.lucky_money_your_balance), yuanString));

			if (!Validator.isEmpty(accountCashStr)) {
				balance = Integer.parseInt(accountCashStr);
			}
		}

		ChatGroupModel chatGroupModel = ChatGroupDao
				.queryChatSettingsModelByGroupId(groupId);
		// Falls back to version 1 when no local group record exists, so an avatar URL is still
		// built.
		int avatarVersion = 1;// 默认值
		if( chatGroupModel != null ){
			avatarVersion = chatGroupModel.getAvatarVersion();
		}
		String avatarUri = AvatarUtil.getSmallSizeChatGroupAvatarUrl(
				groupId, avatarVersion);

		// 头像
		ImageLoaderUtil.getInstance().displayImage(avatarUri, avatarImgView,
				ImageLoaderUtil.getAvatarDisplayImageOptions());

		if (chatGroupModel != null) {
			nameTv.setText(chatGroupModel.getTitle());
		}
		// 默认设置
		luckyBtn.setTextColor(getResources().getColor(R.color.red));
		ordinaryBtn.setTextColor(getResources().getColor(R.color.black));
		luckyLine.setBackgroundColor(getResources().getColor(R.color.red));
		ordinaryLine.setBackgroundColor(getResources().getColor(R.color.white));
		// Starts in lucky mode, matching the red highlight just applied to the lucky tab.
		currentSelectIndex = 0;
		
		// 获得群成员数和赋值
		memberSizeTv.setText(String.format(
				getString(R.string.the_groupmemebers_size),
				ChatGroupMemberDao.getMemberSizeOfGroup(groupId)));
		// The total starts as the init_money placeholder; sendHandler detects "no amount entered"
		// by comparing the display text, minus its first character, with this placeholder.
		amountTv.setText(String.format(getString(R.string.lucky_money_num),getString(R.string.init_money)));
		mCountView.setText(String.format(getString(R.string.count_word),0, 50));
	}

	@Override
	public void onClick(View view) {
		// Dispatches on view id; the description field is included so that tapping it also scrolls
		// the form.
		switch (view.getId()) {
		case R.id.iv_back: // 返回
			onBackPressed();
			break;
		case R.id.et_description:// 红包语
			onDescriptionTv();
			break;
		case R.id.tv_recharge: // 充值
			rechargeHandler();
			break;
		case R.id.bt_send_luckymoney:// 发送红包
			sendHandler();
			break;
		default:
			break;
		}
	}

	// 红包语的点击事件
	private void onDescriptionTv() {
		// Delayed by 100 ms so the scroll runs after the click has been handled; scrolling to the
		// view's own height reaches the bottom because ScrollView clamps to its maximum offset.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 滚动到最低部
				contentScrollView.smoothScrollTo(0,
						contentScrollView.getHeight());

			}
		}, 100);
	}

	@Override
	protected void initView() {
		backIv = (ImageView) findViewById(R.id.iv_back);
		avatarImgView = (ImageView) findViewById(R.id.iv_avatar);
		nameTv = (TextView) findViewById(R.id.iv_name);
		rechargeTv = (TextView) findViewById(R.id.tv_recharge);
		enterAmountEt = (EditText) findViewById(R.id.et_sum);
		balanceTv = (TextView) findViewById(R.id.tv_balance);
		descriptionTv = (EditText) findViewById(R.id.et_description);
		amountTv = (TextView) findViewById(R.id.tv_luckymoney_num);
		sendLuckymoneyBtn = (Button) findViewById(R.id.bt_send_luckymoney);
		radioGroup = (RadioGroup) findViewById(R.id.rg_red_envelopes);
		luckyLine = findViewById(R.id.lucky_line);
		ordinaryLine = findViewById(R.id.ordinary_line);
		luckyBtn = (RadioButton) findViewById(R.id.rd_lucky);
		ordinaryBtn = (RadioButton) findViewById(R.id.rd_ordinary);
		memberSizeTv = (TextView) findViewById(R.id.tv_groupmembersSize);
		memberEt = (EditText) findViewById(R.id.et_number);
		amountTitleTv = (TextView) findViewById(R.id.tv_amountTitle);
		mCountView = (TextView) findViewById(R.id.tv_word_count);
		contentScrollView = (ScrollView) findViewById(R.id.sv_content);

	}

	@Override
	protected void setListener() {
		descriptionTv.setOnClickListener(this);
		backIv.setOnClickListener(this);
		rechargeTv.setOnClickListener(this);
		sendLuckymoneyBtn.setOnClickListener(this);

		// 总金额或者单个金额限制小数点后两位
		enterAmountEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 第一位是小数点，自动补0
				String priceText = s.toString();// 设置的金额
				if (!TextUtils.isEmpty(priceText)) {
					// A leading "." becomes "0.", e.g. ".5" becomes "0.5". The setText re-enters
					// this watcher, but the new text no longer starts with ".", so it does not
					// loop, and the cursor is moved to the end.
					if (priceText.startsWith(".")) {
						enterAmountEt.setText("0"
								+ priceText);
						enterAmountEt.setSelection(enterAmountEt.getText().length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Cursor positions are taken before trimming so the character just typed can be
				// removed.
				int i = enterAmountEt.getSelectionStart();// 光标开始位置
				int j = enterAmountEt.getSelectionEnd();// 光标结束位置
				if (!TextUtils.isEmpty(str)) {
					// 去除多余数值
					if (str.contains(".")) {// 判断是否含有小数点
						// 指定小数点后面保留几位
						if ((str.length() - 1 - str.indexOf(".")) > 2) {
							// 删除光标前刚输入的多余字符
							s.delete(i - 1, j);
						}
					}
				}

				// Empty text, a lone "." or any zero value resets the total to the placeholder and
				// amount to 0; with amount 0 the range checks below do not fire.
				if (s == null || Validator.isEmpty(s.toString())
						|| s.toString().equals(".")) {
					amountTv.setText(String.format(
							getString(R.string.lucky_money_num),getString(R.string.init_money)));
					amount = 0;
				} else {
					if (Math.abs(Double.parseDouble(s.toString())) == 0) {
						amountTv.setText(String.format(
								getString(R.string.lucky_money_num),getString(R.string.init_money)));
						amount = 0;
					} else {
						amount = Math.abs(Double.parseDouble(s.toString()));
						// In ordinary mode with a count, the total is per-envelope times count,
						// e.g. 0.50 × 3 shows "1.50"; otherwise the amount itself is shown.
						if (currentSelectIndex == ordinaryIndex
								&& luckyMoneyNumForOrdinaryType > 0) {
							amountTv.setText(String
									.format(getString(R.string.lucky_money_num),
											String.format("%.2f", amount
													* luckyMoneyNumForOrdinaryType)));
						} else {
							amountTv.setText(String.format(
									getString(R.string.lucky_money_num),String.format("%.2f", amount)));
						}
					}
				}

				// 单个红包限制0.01-100元
				if (currentSelectIndex == ordinaryIndex) {
					// An ordinary envelope must be 0.01–100 yuan. Out-of-range text is replaced,
					// which re-enters this watcher and recomputes amount from the new text, e.g.
					// 150 becomes 100.
					if (amount > 100
							|| (amount < 0.01 && amount > 0)) {
						if (amount > 100) {
							enterAmountEt.setText(String
									.format("%s", 100));
						} else if (amount < 0.01) {
							enterAmountEt.setText("0.01");
						}
						// The previous toast is cancelled so rapid edits show only one range
						// message.
						if (toast != null) {
							toast.cancel();
						}
						toast = Toast.makeText(LuckyMoneyGroupViewActivity.this,
								String.format(
										getString(R.string.lucky_money_single_amount_range),
										100), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
					}
				} else {
					// 总金额限制1-200元
					if (amount > 200
							|| (amount < 1 && amount > 0)) {
						if (amount > 200) {
							enterAmountEt.setText(String
									.format("%s", 200));
						} else if (amount < 1) {
							enterAmountEt.setText("1");
						}
						if (toast != null) {
							toast.cancel();
						}
						toast = Toast.makeText(LuckyMoneyGroupViewActivity.this,
								String.format(
										getString(R.string.lucky_money_sum_amount_range),
										200), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
					}
				}

			}
		});

		memberEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// A leading zero clears the field, so counts cannot start with 0; the clear
				// re-fires this watcher with empty text, setting the count to 0.
				if (s.toString().startsWith("0")) {
					s.clear();
				}

				if (Validator.isEmpty(s.toString())) {
					luckyMoneyNumForOrdinaryType = 0;
				} else {
					luckyMoneyNumForOrdinaryType = Integer.parseInt(s
							.toString());
				}
				// Only ordinary mode shows count times amount; in lucky mode the count does not
				// change the total shown.
				if (currentSelectIndex == ordinaryIndex
						&& luckyMoneyNumForOrdinaryType > 0) {
					amountTv.setText(String.format(
							getString(R.string.lucky_money_num),
							String.format("%.2f", amount
									* luckyMoneyNumForOrdinaryType)));
				}

				// Counts over 100 are reset to "100", which re-enters this watcher, sets the count
				// to 100 and refreshes the total.
				if (luckyMoneyNumForOrdinaryType > 100) {
					memberEt
							.setText(String.format("%s", 100));
					if (toast != null) {
						toast.cancel();
					}
					toast = Toast.makeText(LuckyMoneyGroupViewActivity.this,
							String.format(
									getString(R.string.lucky_money_max_num),
									100), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();

				}
			}
		});

		// 切换红包种类 手气红包 普通红包
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Maps the checked button to the mode index, then recolors the tabs and
						// relabels the amount for that mode.
						switch (checkedId) {
						case R.id.rd_lucky:
							currentSelectIndex = luckIndex;

							break;
						case R.id.rd_ordinary:
							currentSelectIndex = ordinaryIndex;
							break;
						default:
							break;
						}
						setBackgroundColor(currentSelectIndex);
						setAmountTxt(currentSelectIndex);
					}
				});

		// 限制备注的字数长度
		descriptionTv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Shows the current length against 50; the watcher only reports the count and does
				// not trim the text.
				String wordCount = String.format(
						getString(R.string.count_word),
						s.length(), 50);
				mCountView.setText(wordCount);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}
	
  /**
   * Registers for the pay-password and lucky-money result actions. It is paired with the
   * unregisterReceiver call in onDestroy.
   */
  private void initReceiver(){
	  IntentFilter intentfilter = new IntentFilter();
	  intentfilter.addAction("action_me_compare_pay_password");
	  intentfilter.addAction("lucky_money_take_suc_for_group");
	  intentfilter.addAction("lucky_money_take_suc_for_private");
	  intentfilter.addAction("lucky_money_send_suc_forgroup");
	  intentfilter.addAction("lucky_money_send_suc_forprivate");
	  intentfilter.addAction("lucky_money_refund");
	  intentfilter.addAction("lucky_money_pay_pass_no_match");
      mReceiver = new MyReceiver();
      // From API 33 the not-exported flag is passed. Earlier versions instead require senders to
      // hold the CommonGlobal permission.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          registerReceiver(mReceiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
      } else {
          registerReceiver(mReceiver, intentfilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
      }
	}

	@Override
	public void onBackPressed() {
		// The slide transition is overridden after finish so the exit uses the right-slide
		// animation.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	// 充值
	private void rechargeHandler() {
		Intent intent = new Intent(this, RechargeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	// 发送红包
	private void sendHandler() {

		// Checks run in order and the first failure shows a dialog and stops: count empty, amount
		// missing, amount over its cap, count over 100, balance too low, lucky average below one
		// fen, then phone and pay password.
		if (Validator.isEmpty(memberEt.getText().toString())) {
			customDialogCtrl(getString(R.string.lucky_money_lucky_money_num));
		} else if (Validator.isEmpty(amountTv.getText().toString())
				|| amountTv.getText().toString().substring(1).equals(getString(R.string.init_money))) {
			String amountDes = "";
			if (currentSelectIndex == luckIndex) {
				amountDes = getString(R.string.plz_enter_sum_amount);
			} else if (currentSelectIndex == ordinaryIndex) {
				amountDes = getString(R.string.plz_enter_single_amount);
			}
			customDialogCtrl(amountDes);
		} else {
			// 1.判断总金额
			int amountFen = CommonService.changeYuan2Fen(String.format("%.2f", amount));
			int maxFen = 0;
			if (currentSelectIndex == luckIndex) {
				maxFen = 20000;
			} else if (currentSelectIndex == ordinaryIndex) {
				maxFen = 10000;
			}
			if (amountFen > maxFen) {
				customDialogCtrl(getString(R.string.lucky_money_your_balance_exceed));
			} else if (100 < Integer
					.parseInt(memberEt.getText().toString())) {
				customDialogCtrl(String.format(
						getString(R.string.lucky_money_max_num),100));
			}else {

				// 2.判断余额是否不足
				String amountString = amountTv.getText().toString().substring(1);
				if (balance < CommonService.changeYuan2Fen(amountString)) {
					customDialogCtrl(getString(R.string.lucky_money_your_balance_not_enough));
				} else if (currentSelectIndex == luckIndex
						&& new BigDecimal(CommonService.changeYuan2Fen(amountString)).compareTo( new BigDecimal("1")
								.multiply(
										new BigDecimal(Integer.parseInt(memberEt
												.getText().toString())))) < 0) {
					// 3.手气红包平均每个红包不少于0.01元
					customDialogCtrl(getString(R.string.lucky_money_single_amount));
				} else {
					// A bound phone is required before the pay-password check; each missing
					// prerequisite offers its setup screen and returns without sending.
					if (existPhone()) {
						if (!existPayPass()) {
							CommonDialog customDialog = new CommonDialog(
									LuckyMoneyGroupViewActivity.this);
							customDialog
									.setMessage(
											getString(R.string.deal_set_pay_password))
									.setPositiveButton(
											getString(R.string.confirm),
											new CommonDialog.OnClickCallback() {
												@Override
												public void onClick() {
													Intent intent = new Intent();
													intent.setClass(
															LuckyMoneyGroupViewActivity.this,
															SetPayPassActivity.class);
													startActivity(intent);
													overridePendingTransition(
															R.anim.slide_left_in,
															R.anim.slide_left_out);
												}
											}).setNegativeButton(getString(R.string.cancel),null)
									.show();
							return;
						}
						payDialogHandler();
					} else {
						CommonDialog customDialog = new CommonDialog(
								LuckyMoneyGroupViewActivity.this);
						customDialog
								.setMessage(
										getString(R.string.bind_phones))
								.setPositiveButton(
										getString(R.string.confirm),
										new CommonDialog.OnClickCallback() {
											@Override
											public void onClick() {
												Intent intent = new Intent();
												intent.setClass(
														LuckyMoneyGroupViewActivity.this,
														SetPhoneActivity.class);
												startActivity(intent);
												overridePendingTransition(
														R.anim.slide_left_in,
														R.anim.slide_left_out);
											}
										}).setNegativeButton(getString(R.string.cancel),null)
								.show();
					}
				}
			}

		}
	}

	// 设置背景色
	private void setBackgroundColor(int tag) {
		if (tag == luckIndex) {// 手气红包
			luckyBtn.setTextColor(getResources().getColor(
					R.color.lucky_money_red));
			ordinaryBtn.setTextColor(getResources().getColor(R.color.black));
			luckyLine.setBackgroundColor(getResources().getColor(
					R.color.lucky_money_red));
			ordinaryLine.setBackgroundColor(getResources()
					.getColor(R.color.white));
		} else if (tag == ordinaryIndex) {// 普通红包

			ordinaryBtn.setTextColor(getResources().getColor(
					R.color.lucky_money_red));
			luckyBtn.setTextColor(getResources().getColor(R.color.black));
			ordinaryLine.setBackgroundColor(getResources().getColor(
					R.color.lucky_money_red));
			luckyLine.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

	// 手气红包和普通红包转换时，变化金额数值
	private void setAmountTxt(int tag) {
		// Switches the label between total and single amount and shows the figure for the new
		// mode.
		if (tag == luckIndex) {
			amountTitleTv.setText(getString(R.string.lucky_money_total_sum));
			amountTv.setText(String.format(
					getString(R.string.lucky_money_num), String.format("%.2f",
							amount)));
		} else if (tag == ordinaryIndex) {
			amountTitleTv.setText(getString(R.string.lucky_money_single_sum));
			if (luckyMoneyNumForOrdinaryType > 0) {
				amountTv.setText(String.format(
						getString(R.string.lucky_money_num), String.format(
								"%.2f", amount * luckyMoneyNumForOrdinaryType)));
			} else {
				amountTv.setText(String.format(
						getString(R.string.lucky_money_num),
						String.format("%.2f", amount)));
			}

		}
		// Clearing both inputs fires their watchers, which set amount and the count to 0 and put
		// the placeholder back in amountTv after the text set above.
		enterAmountEt.setText(null);
		memberEt.setText(null);
	}

	// 支付密码
	private void payDialogHandler() {
		// The password dialog's confirm hides the keyboard, then requires a non-empty password and
		// a network connection before sending.
		final CommonDialog payPassDialog = new CommonDialog(this);
		payPassDialog.setTitle(getString(R.string.deal_pay_pass))
				.setEditable(true)
				.setEditDrable(R.drawable.regist_passwordpay)
				.isPassword(true).setPositiveButton(getString(R.string.confirm),
						new CommonDialog.OnClickCallback() {
							@Override
							public void onClick() {
								hideKeyBoard();
								String payPass = payPassDialog.getContent();

								if (TextUtils.isEmpty(payPass)) {
									Toast.makeText(LuckyMoneyGroupViewActivity.this,
											getString(R.string.regist_pass_empty),
											Toast.LENGTH_SHORT).show();
								} else if (DeviceUtil
										.isNetConnected(LuckyMoneyGroupViewActivity.this)) {

									// The content is hidden while waiting; MyReceiver restores it
									// on a password mismatch.
									showProgressDialog();
									controlUiVisible(false);

									// The request is built and sent only when amount is positive.
									if (amount > 0) {
										String descriptionString = descriptionTv
												.getText().toString();
										if (Validator
												.isEmpty(descriptionString)) {
											// An empty description falls back to the field's hint
											// text.
											descriptionString = descriptionTv
													.getHint().toString();
										}
										// lucky_money_group_id lucky_money_des
										// lucky_money_amount lucky_money_type
										// lucky_money_parts
										JSONObject jsonObj = new JSONObject();
										try {
											jsonObj.put(
													"lucky_money_group_id",
													groupId);
											jsonObj.put("lucky_money_des",
													descriptionString);
											// The amount sent is the entered figure in fen, not
											// the displayed product; e.g. ordinary 0.50 × 4 sends
											// 50 with parts 4.
											jsonObj.put(
													"lucky_money_amount",
													CommonService
															.changeYuan2Fen(String.format(
																	"%.2f",
																	amount)));
											// Type 0 is lucky and 1 is ordinary, mirroring
											// currentSelectIndex.
											jsonObj.put(
													"lucky_money_type",
													currentSelectIndex == 0 ? 0
															: 1);
											jsonObj.put(
													"lucky_money_parts",
													Integer.parseInt(memberEt
															.getText()
															.toString()));
										} catch (JSONException e) {
											e.printStackTrace();
										}

										// 密码，flag,groupId,jsonObject
										String strs[] = { payPass,
												Byte.toString((byte) 1),
												Long.toString(groupId),
												jsonObj.toString() };

										LorsatoApp.getInstance(LuckyMoneyGroupViewActivity.this)
												.getRoot()
												.getC2SCtrl()
												.luckyMoneyAction(
														(byte) 3,
														strs);
									}

								} else {
									Toast.makeText(
											LuckyMoneyGroupViewActivity.this,
											getString(R.string.net_error),
											Toast.LENGTH_SHORT).show();
								}

							}
						}).setNegativeButton(getString(R.string.cancel), null).show();

	}

	// 隐藏键盘
	private void hideKeyBoard() {
		// The window token comes from the focused view, so nothing is done when no view has focus.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void showProgressDialog() {
		// Created once on first use and reused for later sends.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingCartoonDialog(this,
					getString(R.string.product_loading));
		}
		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	// 显示或者隐藏内容ScrollView
	private void controlUiVisible(boolean visible) {
		if (visible) {
			contentScrollView.setVisibility(View.VISIBLE);
		} else {
			contentScrollView.setVisibility(View.GONE);
		}
	}

	// 是否设置支付密码
	private boolean existPayPass() {

		String hasPayPassStr = SettingsDao.getValueByName("has_pay_password");
		// Only the stored value "1" counts as set; an empty value gives false.
		return !Validator.isEmpty(hasPayPassStr) ? Integer
				.parseInt(hasPayPassStr) == 1 : false;
	}

	// 是否绑定手机账号
	private boolean existPhone() {
		// 本地判断
		String phoneInLocal = LorsatoApp.getInstance(this).getRoot().getMe().accountInfo
				.getPhone();
		// Decided locally from the phone in the in-memory account info, with no server call.
		return Validator.isPhoneValid(phoneInLocal);
	}

	private void customDialogCtrl(String message) {
		CommonDialog customDialog = new CommonDialog(this);
		customDialog.setMessage(message)
				.setPositiveButton(getString(R.string.ok), null).show();
	}
	
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver from initReceiver and dismisses any progress dialog left
		// showing when the screen closes.
		unregisterReceiver(mReceiver);
		stopProgressDialog();
		super.onDestroy();
	}

	/**
	 * Receives the results of the send flow and balance changes; actions it registered but has no
	 * branch for are ignored.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A wrong pay password stops the progress and shows the content again, so the user can
			// retry.
			if ("lucky_money_pay_pass_no_match".equals(action)) {
				stopProgressDialog();
				controlUiVisible(true);
				Toast.makeText(LuckyMoneyGroupViewActivity.this,
						getString(R.string.phone_your_password_not_match),
						Toast.LENGTH_SHORT).show();
			} else if ("lucky_money_take_suc_for_group".equals(action) || "lucky_money_take_suc_for_private".equals(action) || "lucky_money_send_suc_forprivate".equals(action) || "lucky_money_refund".equals(action)) {
				//当红包领取成功，发送红包成功，红包退款之后 ，对账户余额进行更新
				
				String newCash = intent.getStringExtra("newCash");
				// The label and the balance field that sendHandler checks are both updated here.
				balanceTv.setText(String.format(
						getString(R.string.lucky_money_your_balance), newCash));
				// An empty newCash updates the label but leaves balance at its previous value.
				if (!Validator.isEmpty(newCash)) {
					balance = Integer.parseInt(newCash);
				}
			} else if ("lucky_money_send_suc_forgroup".equals(action)) {//发出红包成功
				// A successful group send closes this screen.
				onBackPressed();
			}
		}
		
	   }
	   
	   
}
