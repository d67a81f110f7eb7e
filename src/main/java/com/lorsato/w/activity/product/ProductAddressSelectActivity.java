/*
 * Shows the user's saved shipping addresses and hands back the one they tap. onCreate finds the
 * views, wires the clicks, registers a receiver and then loads addresses from AddressDao. If the
 * local list is empty and the device is online, it shows a loading dialog and asks getC2SCtrl()
 * for the list. The receiver rebuilds the list when that answer arrives and asks again after an
 * address is added, changed or deleted. The chosen id goes back to the caller as the "address_id"
 * extra with RESULT_OK.
 */
package com.lorsato.w.activity.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.me.AddressBookActivity;
import com.lorsato.w.adapter.product.ProductAddressAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.AddressDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AddressModel;
import com.lorsato.w.utils.DeviceUtil;

import java.util.ArrayList;

public class ProductAddressSelectActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBackView;
	private Button mManagerAddressView;
	private ListView mAddressView;
	private MyReceiver mReceiver;
	private LoadingCartoonDialog mProgressDialog;
	private ProductAddressAdapter mAddressAdapter;// 地址列表适配器
	private ArrayList<AddressModel> mAddressList;// 收货地址列表
	/**
	 * Id the adapter marks as selected; -1 when the caller passed none, then replaced by the
	 * default address if one exists.
	 */
	private long selectAddressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_address_select_activity);
		initView();
		setListener();
		// The receiver is registered before getData so it is already listening when the request
		// getData may send is answered.
		addReceiver();
		getData();
	}

	private void getData() {
		selectAddressId = getIntent().getLongExtra("address_id", -1);
		getDataFromDB();
		// Any id of 0 or less counts as no selection; if there is also no default address the
		// value stays as passed and nothing is marked.
		if(selectAddressId <= 0){
			AddressModel item = AddressDao.queryDefaultAddress();
			if(item != null){
				selectAddressId = item.getAddressId();
			}
		}
		// With no local addresses and no network, nothing is requested and the list stays empty
		// without a dialog.
		if (mAddressList != null && !mAddressList.isEmpty()) {
			setAdapter();
		} else {
			if (DeviceUtil.isNetConnected(this)) {
				showProgressDialog();
				LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
						.getAddressList(LorsatoApp.getInstance(this).getRoot().getMe().accountId);
			}
		}
	}

	private void getDataFromDB() {
		mAddressList = AddressDao.queryAllAddress();
	}

	public void setAdapter() {
		mAddressAdapter = new ProductAddressAdapter(this, mAddressList, selectAddressId);
		mAddressView.setAdapter(mAddressAdapter);
	}

	// 显示加载动画
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
		}
		mProgressDialog.show(true);
	}

	// 隐藏加载动画
	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mAddressView = (ListView) findViewById(R.id.lv_address);
		mManagerAddressView = (Button) findViewById(R.id.bt_manage_address);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mManagerAddressView.setOnClickListener(this);
		mAddressView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mAddressList, the same list handed to the adapter, so every
				// place that replaces mAddressList calls setAdapter straight after to keep them in
				// step.
				AddressModel address = mAddressList.get(position);
				mAddressAdapter.setSelectAddressId(address.getAddressId());
				// The launching intent is reused as the result, so the caller's own extras come
				// back with it and "address_id" is overwritten with the tapped id.
				Intent data = getIntent();
				data.putExtra("address_id", address.getAddressId());
				setResult(RESULT_OK, data);
				onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_manage_address:
			Intent intent = new Intent(this, AddressBookActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * 注册广播监听
	 * */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("address_list_query_success");
		filter.addAction("address_list_query_failed");
		filter.addAction("address_add_success");
		filter.addAction("address_delete_success");
		filter.addAction("address_modify_success");
		mReceiver = new MyReceiver();
		// From API 33 the flag keeps the receiver private to the app; older versions instead
		// require senders to hold the permission named in CommonGlobal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	/**
	 * 接收广播
	 * */
	class MyReceiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("address_list_query_success".equals(action)) {
				mAddressList = (ArrayList<AddressModel>) intent.getSerializableExtra("address_list");
				setAdapter();
				// Both this early return and the fall-through below dismiss the dialog, so an
				// empty answer ends loading the same way.
				if (mAddressList == null || mAddressList.size() == 0) {
					stopProgressDialog();
					return;
				}
			} else if ("address_add_success".equals(action)
					|| "address_modify_success".equals(action)
					|| "address_delete_success".equals(action)) {
				// After any add, change or delete, the whole list is fetched again; the answer
				// arrives as "address_list_query_success" and rebuilds the adapter.
				// "address_list_query_failed" only dismisses the dialog.
				LorsatoApp.getInstance(ProductAddressSelectActivity.this).getRoot().getC2SCtrl()
						.getAddressList(LorsatoApp.getInstance(ProductAddressSelectActivity.this).getRoot().getMe().accountId);
			}
			stopProgressDialog();
		}
	}

	/**
	 * Upserts each address by id: inserts it when AddressDao finds no row with that id, otherwise
	 * updates the existing row.
	 */
	public void saveAddressList2DB(ArrayList<AddressModel> addressList) {
		for (int i = 0; i < addressList.size(); i++) {
			if(AddressDao.queryAddressById((addressList.get(i)).getAddressId()) == null){
				AddressDao.insertAddress(addressList.get(i));
			}else{
				AddressDao.updateAddress(addressList.get(i));
			}
		}
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
