/*
 * Lets the user create or edit a delivery address. Each field row opens an input or region-picker
 * screen for a result, and onActivityResult writes the returned text back into the views. On
 * commit the fields are checked in a fixed order, a new AddressModel is built and passed as
 * strings to the C2S controller's insert or modify call, and a spinner is shown. MyReceiver
 * listens for four add/modify success or failure broadcasts; on success it stores the model
 * through AddressDao, sets RESULT_OK and closes the screen. mAddressModel, mAddressId,
 * isSelectAddress and addressMergeArr are the state shared between these steps.
 */
package com.lorsato.w.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.togglebutton.ToggleButton;
import com.lorsato.w.dao.AddressDao;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AddressModel;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout receiveNameLayout;
	private RelativeLayout receivePhoneLayout;
	private RelativeLayout distinctLayout;
	private RelativeLayout addressDetailLayout;
	private RelativeLayout addressZipCodeLayout;

	private ImageView mBackView;
	private Button mCommitView;
	private TextView mTitleView;
	
	private TextView mNameView;
	private TextView mPhoneView;
	private TextView mAddressView;
	private TextView mAddressDetailView;
	private TextView mZipView;
	private ToggleButton mSetDefaultView;

	/**
	 * Holds the record loaded in setData2View when editing, and is replaced by a fresh model on
	 * each commit. The non-picker commit path reads state, city and district from it, and the
	 * receiver stores it locally on success.
	 */
	private AddressModel mAddressModel;
	/**
	 * -1 when no "address_id" extra was passed. setData2View treats any other value as edit mode,
	 * while setAddressToAddressModel modifies only when the id is above 0.
	 */
	private long mAddressId;

	private ProgressSpinnerDialog mProgressDialog;
	private MyReceiver mReceiver;
	/**
	 * Set from the launching intent, or set to true after the region picker returns OK. It decides
	 * whether commit takes the region from addressMergeArr or from mAddressModel.
	 */
	private boolean isSelectAddress = false;
	/**
	 * The "address_merge" result split on commas, kept only with at least two parts. For example,
	 * "A,B,C" keeps three parts, while "A" is ignored and the previous value stays, which is null
	 * if none was kept.
	 */
	private String[] addressMergeArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_add_address_activity);
		// Views must be looked up before setData2View fills them and before setListener attaches
		// the click handler. The receiver is registered last.
		initView();
		setData2View();
		setListener();
		addReceiver();
	}

	@Override
	protected void initView() {
		receiveNameLayout = (RelativeLayout) findViewById(R.id.rl_receive_name);
		receivePhoneLayout = (RelativeLayout) findViewById(R.id.rl_address_user_phone);
		distinctLayout = (RelativeLayout) findViewById(R.id.rl_address_distinct);
		addressDetailLayout = (RelativeLayout) findViewById(R.id.rl_address_detail);
		addressZipCodeLayout = (RelativeLayout) findViewById(R.id.rl_address_zipcode);
		
		mBackView = (ImageView) findViewById(R.id.iv_manage_address_back);
		mCommitView = (Button) findViewById(R.id.iv_commit);
		mTitleView = (TextView) findViewById(R.id.address_title);
		
		mNameView = (TextView) findViewById(R.id.et_receive_name);
		mPhoneView = (TextView) findViewById(R.id.et_receive_phone);
		mAddressView = (TextView) findViewById(R.id.tv_address_district);
		mAddressDetailView = (TextView) findViewById(R.id.et_address_detail);
		mZipView = (TextView) findViewById(R.id.et_address_zip);
		mSetDefaultView = (ToggleButton) findViewById(R.id.ctb_set_default);
	}
	
	private void setData2View() {
		mAddressId = getIntent().getLongExtra("address_id", -1l);
		isSelectAddress = getIntent().getBooleanExtra("address_select_type", false);
		if(mAddressId != -1) {
			mTitleView.setText(getString(R.string.edit_address));
			// If the lookup returns null, the title still reads edit but all fields stay empty.
			mAddressModel = AddressDao.queryAddressById(mAddressId);
			if(mAddressModel != null) {
				mNameView.setText(mAddressModel.getName());
				mPhoneView.setText(mAddressModel.getPhone());
				mAddressView.setText(mAddressModel.getAddressString());
				mAddressDetailView.setText(mAddressModel.getAddress());
				mZipView.setText(mAddressModel.getZip());
				// The toggle is on only when the stored flag equals the default-address constant.
				if(mAddressModel.getbDefault() == CommonGlobal.ACCOUNT_DEFAULT_ADDRESS) {
					mSetDefaultView.setToggleOn();
				} else {
					mSetDefaultView.setToggleOff();
				}
			}
		}
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mCommitView.setOnClickListener(this);
		receiveNameLayout.setOnClickListener(this);
		receivePhoneLayout.setOnClickListener(this);
		distinctLayout.setOnClickListener(this);
		addressDetailLayout.setOnClickListener(this);
		addressZipCodeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each input row sends its current text and a type code, and uses that same code as the
		// request code so onActivityResult can route the reply back to the right view.
		switch(v.getId()) {
		case R.id.iv_manage_address_back:
			onBackPressed();
			break;
		case R.id.iv_commit:
			addressCommit();
			break;
		case R.id.rl_receive_name:
			String name = mNameView.getText().toString();
			Intent nameIntent = new Intent(this, AddressInputInfoActivity.class);
			nameIntent.putExtra("address_input_type", AccountGlobal.ADD_RECEIVE_NAME);
			nameIntent.putExtra("address_input_value", name);
			startActivityForResult(nameIntent, AccountGlobal.ADD_RECEIVE_NAME);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.rl_address_user_phone:
			String phone = mPhoneView.getText().toString();
			Intent phoneIntent = new Intent(this, AddressInputInfoActivity.class);
			phoneIntent.putExtra("address_input_type", AccountGlobal.ADD_RECEIVE_PHONE);
			phoneIntent.putExtra("address_input_value", phone);
			startActivityForResult(phoneIntent, AccountGlobal.ADD_RECEIVE_PHONE);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.rl_address_distinct:
			// The region picker receives no current value, and its OK result switches commit to
			// use addressMergeArr.
			Intent intentSelect = new Intent(this, AddressSelectPronviceActivity.class);
			startActivityForResult(intentSelect, AccountGlobal.SELECT_ADDRESS);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.rl_address_detail:
			String addressDetail = mAddressDetailView.getText().toString();
			Intent detailIntent = new Intent(this, AddressInputInfoActivity.class);
			detailIntent.putExtra("address_input_type", AccountGlobal.ADD_ADDRESS_DETAIL);
			detailIntent.putExtra("address_input_value", addressDetail);
			startActivityForResult(detailIntent, AccountGlobal.ADD_ADDRESS_DETAIL);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.rl_address_zipcode:
			String zipCode = mZipView.getText().toString();
			Intent zipIntent = new Intent(this, AddressInputInfoActivity.class);
			zipIntent.putExtra("address_input_type", AccountGlobal.ADD_ADDRESS_ZIP);
			zipIntent.putExtra("address_input_value", zipCode);
			startActivityForResult(zipIntent, AccountGlobal.ADD_ADDRESS_ZIP);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		default:
			break;
		}
		
	}
	
	private void addressCommit() {
		// Checks run in order: name, phone, district, detail, then zip. The first empty one shows
		// its toast and nothing is sent. Only the name is read without trimming.
		String mName = mNameView.getText().toString();
		String mPhone = mPhoneView.getText().toString().trim();
		String distinctAddress = mAddressView.getText().toString().trim();
		String detailAddressStr = mAddressDetailView.getText().toString().trim();
		String zipcodeAddressStr = mZipView.getText().toString().trim();
		if(Validator.isEmpty(mName)) {
			MyToastUtil.showToast(this, getString(R.string.address_receive_empty), Toast.LENGTH_SHORT);
		} else if(Validator.isEmpty(mPhone)) {
			MyToastUtil.showToast(this, getString(R.string.address_phone_empty), Toast.LENGTH_SHORT);
		} else if(Validator.isEmpty(distinctAddress)) {
			MyToastUtil.showToast(this, getString(R.string.address_district_empty), Toast.LENGTH_SHORT);
		} else if(Validator.isEmpty(detailAddressStr)) {
			MyToastUtil.showToast(this, getString(R.string.address_address_empty), Toast.LENGTH_SHORT);
		} else if(!Validator.isEmpty(zipcodeAddressStr)) {
			// A region picked in this session, or flagged by the caller, comes from
			// addressMergeArr. Otherwise the region of the loaded record is reused.
			if(isSelectAddress) {
				handleSelectAddress(mName, mPhone, detailAddressStr, zipcodeAddressStr);
			} else {
				setAddressToAddressModel(mName, mPhone, mAddressModel.getState(), mAddressModel.getCity(), 
						mAddressModel.getDistrict(), detailAddressStr, zipcodeAddressStr);
			}
		} else {
			MyToastUtil.showToast(this, getString(R.string.address_zip_error), Toast.LENGTH_SHORT);
		}
	}
	
	private void handleSelectAddress(String mName, String mPhone, String detailAddressStr, String zipcodeAddressStr) {
		// Null means the picker never returned a merge string with at least two parts.
		if(addressMergeArr == null) {
			MyToastUtil.showToast(this, getString(R.string.address_address_not_complete), Toast.LENGTH_SHORT);
		} else {
			// With three or more parts, the first three fill state, city and district, and any
			// further parts are dropped.
			if(addressMergeArr.length > 2) {
				setAddressToAddressModel(mName, mPhone, addressMergeArr[0], addressMergeArr[1], 
						addressMergeArr[2], detailAddressStr, zipcodeAddressStr); 
			} else {
				// only state and city were selected, so the district stays empty
				setAddressToAddressModel(mName, mPhone, addressMergeArr[0], addressMergeArr[1], 
						"", detailAddressStr, zipcodeAddressStr);
			}
		}
	}
	
	private void setAddressToAddressModel(String _mName, String _mPhone, String _mState, String _mCity,
			String _mDistrict, String _mAddress, String _mZip) {
		// A new model is built on every commit, so only the fields set here are sent. Other values
		// on a previously loaded record are not carried over.
		mAddressModel = new AddressModel();
		mAddressModel.setAccountId(LorsatoApp.getInstance(this).getRoot().getMe().accountId);
		mAddressModel.setName(_mName);
		mAddressModel.setPhone(_mPhone);
		mAddressModel.setState(_mState);
		mAddressModel.setCity(_mCity);
		mAddressModel.setDistrict(_mDistrict);
		mAddressModel.setAddress(_mAddress);
		mAddressModel.setZip(_mZip);
		ArrayList<AddressModel> mAddressList = AddressDao.queryAllAddress();
		// When the DAO returns no stored addresses, the new one is made default whatever the
		// toggle shows. Otherwise the toggle maps to 1 or 0.
		if(Validator.isEmpty(mAddressList)) {
			mAddressModel.setbDefault(CommonGlobal.ACCOUNT_DEFAULT_ADDRESS);
		} else {
			mAddressModel.setbDefault(mSetDefaultView.isChecked() ? 1 : 0);
		}
		// Shown before the insert or modify call. The receiver dismisses it on any of the four
		// result actions.
		showProgressDialog();
		if(mAddressId > 0) {
			// The edit path puts the original id on the new model so the modify call names the
			// existing record.
			mAddressModel.setAddressId(mAddressId);
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().modifyAddress(mAddressModel.getAsStrings());
		} else {
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().insertAddress(mAddressModel.getAsStrings());
		}
	}
	
	private void showProgressDialog() {
		// Created once on the first commit and reused on later commits.
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.account_changing));
		}
		mProgressDialog.show(true);
	}
	
	private void stopProgressDialog() {
		// The null check covers a screen that is destroyed before any commit was made.
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Each branch also skips null or the literal text "null",
		// so the view keeps its previous value.
		if(resultCode == RESULT_OK) {
			if(requestCode == AccountGlobal.ADD_RECEIVE_NAME) {
				String receiveName = data.getStringExtra("address_input_info");
				if(receiveName != null && !"null".equals(receiveName)) {
					mNameView.setText(receiveName);
				}
			} else if(requestCode == AccountGlobal.ADD_RECEIVE_PHONE) {
				String receivePhone = data.getStringExtra("address_input_info");
				if(receivePhone != null && !"null".equals(receivePhone)) {
					mPhoneView.setText(receivePhone);
				}
			} else if(requestCode == AccountGlobal.SELECT_ADDRESS) {
				// Set even when the merge string turns out unusable. In that case addressMergeArr
				// may stay null, and commit then shows the incomplete-address toast.
				isSelectAddress = true;
				String distinctAddressString = data.getStringExtra("address_detail");
				String addressMerge = data.getStringExtra("address_merge");
				if(distinctAddressString != null && !"null".equals(distinctAddressString)) {
					mAddressView.setText(distinctAddressString);
				}
				
				if(addressMerge != null && !"null".equals(addressMerge)) {
					String[] addressMergeArray = addressMerge.split(",");
					// A single-part result is dropped, so a region without a city is never stored.
					if(addressMergeArray.length > 1) {
						addressMergeArr = addressMergeArray;
					}
				}
			} else if(requestCode == AccountGlobal.ADD_ADDRESS_DETAIL) {
				String detailAddressString = data.getStringExtra("address_input_info");
				if(detailAddressString != null && !"null".equals(detailAddressString)) {
					mAddressDetailView.setText(detailAddressString);
				}
			} else if(requestCode == AccountGlobal.ADD_ADDRESS_ZIP) {
				String zipcodeAddressString = data.getStringExtra("address_input_info");
				if(zipcodeAddressString != null && !"null".equals(zipcodeAddressString)) {
					mZipView.setText(zipcodeAddressString);
				}
			}
        }
	}
	
	/**
	 * These four actions are the only ones the receiver handles. It stays registered until
	 * onDestroy.
	 */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("address_add_success");
		filter.addAction("address_add_failed");
		filter.addAction("address_modify_success");
		filter.addAction("address_modify_failed");
		mReceiver = new MyReceiver();
		// On API 33 and above the receiver is registered as not exported. Older versions instead
		// require senders to hold the permission constant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed and the receiver unregistered before the base class tears the
		// activity down.
		stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// The slide-right animation reverses the slide-left used when opening the input screens.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	/**
	 * Runs on the activity's thread and shares its fields. mAddressModel must be the model built
	 * by the last commit when a success action arrives.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("address_add_success".equals(action)) {
				stopProgressDialog();
				// The id from the broadcast is put on the model before it is stored locally, and
				// defaults to -1 if absent.
				long addressId = intent.getLongExtra("address_id", -1);
				mAddressModel.setAddressId(addressId);
				// When the toggle is on, setAddressNormal runs first, before the new record is
				// written.
				if(mSetDefaultView.isChecked()) {
					AddressDao.setAddressNormal();
				}
				AddressDao.insertAddress(mAddressModel);
				stopProgressDialog();
				// The launching intent is returned with RESULT_OK so the caller can react, and
				// onBackPressed then finishes the screen.
				AddAddressActivity.this.setResult(RESULT_OK, getIntent());
				onBackPressed();
			} else if ("address_modify_success".equals(action)) {
				if(mSetDefaultView.isChecked()) {
					AddressDao.setAddressNormal();
				}
				AddressDao.updateAddress(mAddressModel);
				stopProgressDialog();
				AddAddressActivity.this.setResult(RESULT_OK, getIntent());
				onBackPressed();
			} else if("address_add_failed".equals(action)) {
				stopProgressDialog();
				Toast.makeText(AddAddressActivity.this, getString(R.string.add_address_failed), Toast.LENGTH_SHORT).show();
			} else if("address_modify_failed".equals(action)) {
				stopProgressDialog();
				Toast.makeText(AddAddressActivity.this, getString(R.string.modify_address_failed), Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
