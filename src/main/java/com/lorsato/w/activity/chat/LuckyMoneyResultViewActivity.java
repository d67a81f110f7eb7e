/*
 * Shows the outcome of one lucky money packet: who sent it, the total, how many parts were taken
 * and a list of the takers. onCreate reads the packet id, chat type and packet type from the
 * Intent. It shows a loading dialog, registers a receiver and then asks for the record through the
 * C2S controller. The reply arrives as a "lucky_money_result" broadcast, and MyReceiver fills the
 * views from it. The receiver is registered in onCreate and unregistered in onDestroy, and it only
 * reacts to broadcasts whose id matches luckyMoneyId.
 */
package com.lorsato.w.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.chat.LuckyMoneyResultAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.LuckyMoneyPartModel;
import com.lorsato.w.model.LuckyMoneyResultModel;
import com.lorsato.w.pdu.c2s.C2S_LuckyMoneyAction;
import com.lorsato.w.services.CommonService;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.Collections;

public class LuckyMoneyResultViewActivity extends BaseActivity implements
View.OnClickListener {
	private MyReceiver mReceiver;
	private ImageView backIv;
	private ImageView avatarIv;
	private TextView moneyTv;
	private TextView fromNameTv;
	private TextView desTv;
	private TextView takenDesTv;
	private ListView contentLv;
	private LinearLayout llLayout;
	private LoadingCartoonDialog mCartoonDialog;
	/**
	 * Set from the "lucky_money_id" extra, defaulting to -1. It is sent in the request and used to
	 * match incoming broadcasts.
	 */
	private long luckyMoneyId;
	private byte chatType;
	/**
	 * Only read from the Intent when chatType is 1, so it stays 0 for any other chat type.
	 */
	private long groupId;
	private int luckyMoneyType;
	
	private LuckyMoneyResultAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		luckyMoneyId = getIntent().getLongExtra("lucky_money_id", -1);
		// If the "chatType" extra is missing, Byte.parseByte("0") makes the default 0, which is
		// not a group chat.
		chatType = getIntent().getByteExtra("chatType", Byte.parseByte("0"));
		luckyMoneyType = getIntent().getIntExtra("luckyMoneyType", -1);
		// chat type 1 is a group chat
		if(chatType == 1){
			groupId = getIntent().getLongExtra("group_id", -1);
		}
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lucky_money_result_view_layout);
		initView();
		setListener();
		// The receiver is registered before sendPdu, so a reply cannot arrive while nothing is
		// listening.
		initReceiver();
		showProgressDialog();
		sendPdu();
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initView() {
		backIv = (ImageView) findViewById(R.id.iv_back);
		avatarIv = (ImageView) findViewById(R.id.iv_avatar);
		moneyTv = (TextView) findViewById(R.id.tv_money);
		fromNameTv = (TextView) findViewById(R.id.tv_fromname);
		desTv = (TextView) findViewById(R.id.tv_des);
		takenDesTv = (TextView) findViewById(R.id.tv_takenDes);
		contentLv = (ListView) findViewById(R.id.lv_luckyMoney_record);
		llLayout = (LinearLayout) findViewById(R.id.ll_layout);
	}
	
	/**
	 * Builds the four positional arguments for the record request. For example, id 42, chatType 1,
	 * group 7 and type 2 become {"42","1","7","2"}. A non-group chat sends "0" in the third slot.
	 */
	private void sendPdu(){
		String[] strs = new String[4];
		strs[0] = Long.toString(luckyMoneyId);
		strs[1] = Byte.toString(chatType);
		if(chatType == 1){
			strs[2] = Long.toString(groupId);
		}else{
			strs[2] = Long.toString(0);
		}
		strs[3] = Integer.toString(luckyMoneyType);
		LorsatoApp
		.getInstance(this).getRoot()
		.getC2SCtrl()
		.luckyMoneyAction(C2S_LuckyMoneyAction.TYPE_GET_LUCKY_MONEY_RECORD, strs);
	}

	@Override
	protected void setListener() {
		backIv.setOnClickListener(this);
	}
	
    private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("lucky_money_result");
		mReceiver = new MyReceiver();
		// From API 33 on, receivers registered at runtime must declare whether they are exported.
		// Older versions restrict senders through a permission string instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

    class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("lucky_money_result".equals(action)){
				long lucky_money_id = intent.getLongExtra("luckyMoneyId", -1);
				// Broadcasts for other packets are ignored, and the loading dialog stays open
				// until the matching one arrives.
				if(lucky_money_id == luckyMoneyId){
					closeProgressDialog();
					LuckyMoneyResultModel resultModel = (LuckyMoneyResultModel) intent.getSerializableExtra("resultModel");
					ArrayList<LuckyMoneyPartModel> models = (ArrayList<LuckyMoneyPartModel>) intent.getSerializableExtra("models");
					// Reverses the received list in place before it is handed to the adapter, so
					// the rows show in the opposite order from how they arrived.
					Collections.reverse(models);
					ImageLoaderUtil.getInstance().displayImage(
							AvatarUtil.getSmallSizeAccountAvatarUrl(
									resultModel.getSenderId(), resultModel.getAvatarVersion()),
									avatarIv, ImageLoaderUtil.getAvatarDisplayImageOptions());
					String amountYuanString = null;	
					try {
						amountYuanString = CommonService
								.changeFen2Yuan(resultModel.getTotalAmount());
					} catch (Exception e) {
						e.printStackTrace();
					}
					moneyTv.setText(String.format(getString(R.string.lucky_money_total_n), amountYuanString));
					fromNameTv.setText(String.format(getString(R.string.from_someone), resultModel.getSenderName()));
					desTv.setText(resultModel.getDesString());
					
					long luckiestWinnerId = intent.getLongExtra("luckiestWinnerId", 0);
					// For packet type 1, the id is forced to 0 before it reaches the adapter.
					if(luckyMoneyType == 1){
						luckiestWinnerId = 0;
					}
					// When every part is taken, the text also shows the time taken, formatted from
					// the "msTaken" extra in milliseconds. Otherwise it shows only the taken and
					// total counts.
					if(resultModel.getnTaken() == resultModel.getnParts()){
						int msTaken = intent.getIntExtra("msTaken", 0);
						takenDesTv.setText(String.format(getString(R.string.lucky_money_taken_des_mstaken), 
								Integer.toString(resultModel.getnTaken()),
								Integer.toString(resultModel.getnParts()), 
								Common.getFormatDuring(msTaken, LuckyMoneyResultViewActivity.this)
								));
					}else{
						takenDesTv.setText(String.format(getString(R.string.lucky_money_taken_des), 
								Integer.toString(resultModel.getnTaken()),
								Integer.toString(resultModel.getnParts())));
					}
					llLayout.setVisibility(View.VISIBLE);
					takenDesTv.setVisibility(View.VISIBLE);
					// The adapter is created only for the first matching broadcast. Later
					// broadcasts update the header text but leave the list unchanged.
					if(adapter == null){
						adapter = new LuckyMoneyResultAdapter(models, luckiestWinnerId, LuckyMoneyResultViewActivity.this);
						contentLv.setAdapter(adapter);
					}
				}
				
			}
		}
    	
    }
	
    private void showProgressDialog() {
		if (mCartoonDialog == null) {
			mCartoonDialog = new LoadingCartoonDialog(LuckyMoneyResultViewActivity.this,
					getString(R.string.loading));
		}
		mCartoonDialog.show(true);
	}

	private void closeProgressDialog() {
		if (null != mCartoonDialog) {
			mCartoonDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish() so that the closing uses the slide-right animations.
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in initReceiver and dismisses the dialog before the
		// Activity is destroyed.
		unregisterReceiver(mReceiver);
		closeProgressDialog();
		super.onDestroy();
	}
}
