/*
 * Shows the current account's saved addresses in a swipe list and lets the user open one for
 * editing, delete one from its swipe-revealed right pane, or add a new one. The list is first
 * filled from AddressDao while a server request for it goes out through the app root's C2S
 * controller. That request's results, and the results of delete requests, arrive as broadcasts
 * that MyReceiver handles by reloading from AddressDao and updating the views. The receiver is
 * registered in onCreate before any request is sent and unregistered in onDestroy. Adding an
 * address first needs a valid phone number on the account.
 */
package com.lorsato.w.activity.me;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.SwipeListView;
import com.lorsato.w.dao.AddressDao;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AddressModel;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

/*
 * 查询所有的地址
 */

public class AddressBookActivity extends BaseActivity implements
        View.OnClickListener {
    private SwipeListView mAddressView;
    private ImageView mBackView, mAddView;
    private LoadingCartoonDialog mProgressDialog;
    private LinearLayout mNoAddressLayout;
    /**
     * Shared by the adapter and the receiver. It is replaced as a whole on each reload, and the
     * adapter reads this field directly, so the new list shows after a notify.
     */
    private ArrayList<AddressModel> addressList;
    private AddressAdapter addressAdapter;
    /**
     * Row view of the last delete request. The right-pane click sets it, and
     * address_delete_success consumes it.
     */
    private View itemView;
    private MyReceiver myReceiver;
    /**
     * List position of the last delete request. A second click before the broadcast arrives
     * overwrites both this and itemView.
     */
    private int itemPosition;

    /**
     * The receiver is registered before setData2View so the broadcast answering its server request
     * can be caught. The views are looked up before setData2View and setListener use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_address_book_activity);
        addReceiver();
        initView();
        showProgressDialog();
        setData2View();
        setListener();
    }

    @Override
    protected void initView() {
        mAddressView = (SwipeListView) findViewById(R.id.slv_address);
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mAddView = (ImageView) findViewById(R.id.iv_add_adress);
        mNoAddressLayout = (LinearLayout) findViewById(R.id.ll_no_address);
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mAddView.setOnClickListener(this);
        // Opens the tapped address for editing under request code 1, which onActivityResult checks
        // before reloading.
        mAddressView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                long addressId = addressList.get(position).getAddressId();
                Intent intent = new Intent(AddressBookActivity.this,
                        AddAddressActivity.class);
                intent.putExtra("address_id", addressId);
                intent.putExtra("address_select_type", false);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
            }

        });

        // Only refreshes the rows. The list data is replaced by the receiver after
        // address_delete_success.
        mAddressView.setOnItemDeleteListener(new SwipeListView.OnItemDeleteListener() {

            @Override
            public void onDelete(int position) {
                if (addressAdapter != null) {
                    addressAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Local data is shown at once and the server query follows. A null result from AddressDao
     * counts as no addresses. The progress dialog from onCreate is dismissed here only in that
     * empty case; otherwise it stays up until the receiver handles a broadcast.
     */
    private void setData2View() {

        addressList = AddressDao.queryAllAddress();
        // The outcome comes back later as an address_list_query_success or
        // address_list_query_failed broadcast.
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                .getAddressList(LorsatoApp.getInstance(this).getRoot().getMe().accountId);
        if (addressList != null) {
            mNoAddressLayout.setVisibility(View.GONE);
            mAddressView.setVisibility(View.VISIBLE);
            setAdapter();
        } else {
            stopProgressDialog();
            mNoAddressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载adapter
     */
    public void setAdapter() {
        // The adapter is built once and keeps the right-pane width SwipeListView reports at that
        // moment. Later calls only notify, because the adapter reads addressList live.
        if (addressAdapter == null) {
            addressAdapter = new AddressAdapter(
                    mAddressView.getRightViewWidth());
            mAddressView.setAdapter(addressAdapter);
        } else {
            addressAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds rows straight from the activity's addressList. getItem returns null, so callers index
     * addressList themselves, and the item id is the position.
     */
    public class AddressAdapter extends BaseAdapter {
        private int mRightWidth;

        public AddressAdapter(int rightWidth) {
            mRightWidth = rightWidth;
        }

        @Override
        public int getCount() {
            return addressList == null ? 0 : addressList.size();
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view = convertView;
            ViewHold viewHold = null;
            // A new row is inflated and its holder and pane sizes set only when no recycled view
            // comes in. The left pane fills the row and the right pane gets mRightWidth.
            if (view == null) {
                view = LayoutInflater.from(AddressBookActivity.this).inflate(
                        R.layout.account_address_item, null);
                viewHold = new ViewHold();
                viewHold.tvName = (TextView) view
                        .findViewById(R.id.tv_name);
                viewHold.tvPhone = (TextView) view
                        .findViewById(R.id.tv_phone);
                viewHold.tvAddress = (TextView) view
                        .findViewById(R.id.tv_address);
                viewHold.tvDefault = (TextView) view
                        .findViewById(R.id.tv_default);
                viewHold.itemRight = (RelativeLayout) view
                        .findViewById(R.id.item_right);
                viewHold.itemLeft = (LinearLayout) view
                        .findViewById(R.id.item_left);

                LinearLayout.LayoutParams lp_left = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                viewHold.itemLeft.setLayoutParams(lp_left);
                LinearLayout.LayoutParams lp_right = new LinearLayout.LayoutParams(mRightWidth,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                viewHold.itemRight.setLayoutParams(lp_right);
                view.setTag(viewHold);
            } else {
                viewHold = (ViewHold) view.getTag();
            }
            final AddressModel addressModel = addressList.get(position);
            viewHold.tvName.setText(addressModel.getName());
            String mPhone = addressModel.getPhone();
            // Masks numbers of 11 or more characters, keeping the first 3 and last 4:
            // "12345678901" becomes "123****8901". Shorter numbers are shown as they are.
            if (mPhone.length() >= 11) {
                mPhone = mPhone.substring(0, 3) + "****"
                        + mPhone.substring(mPhone.length() - 4, mPhone.length());
            }
            viewHold.tvPhone.setText(mPhone);

            viewHold.tvAddress.setText(addressModel.toString());
            // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not
            // they are the default.
            if (addressModel.getbDefault() == CommonGlobal.ACCOUNT_DEFAULT_ADDRESS) {
                viewHold.tvDefault.setVisibility(View.VISIBLE);
            } else {
                viewHold.tvDefault.setVisibility(View.INVISIBLE);
            }

            // Rebound on every getView because recycled rows change position and model. The click
            // only sends the delete request; the row is removed when the success broadcast
            // arrives.
            viewHold.itemRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LorsatoApp.getInstance(AddressBookActivity.this).getRoot().getC2SCtrl()
                            .deleteAddress(addressModel.getAddressId());
                    itemPosition = position;
                    // Converts the adapter position into an index among visible children. With
                    // position 7 and first visible position 5, this takes child 2.
                    itemView = mAddressView.getChildAt(position - mAddressView.getFirstVisiblePosition());
                }
            });
            return view;
        }

        class ViewHold {
            TextView tvName;
            TextView tvPhone;
            TextView tvAddress;
            TextView tvDefault;
            RelativeLayout itemRight;
            LinearLayout itemLeft;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_add_adress:
                checkPhoneExist();
                break;
            default:
                break;
        }
    }

    /**
     * 添加地址前，必须要有手机号
     */
    private void checkPhoneExist() {
        final String userLocalPhone = LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getPhone();
        if (Validator.isPhoneValid(userLocalPhone)) {
            Intent intent = new Intent(AddressBookActivity.this, AddAddressActivity.class);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            CommonDialog customDialog = new CommonDialog(this);
            customDialog.setMessage(getString(R.string.need_set_phone))
                    .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent(AddressBookActivity.this, SetPhoneActivity.class);
                            intent.putExtra("type_of_set_paypass", AccountGlobal.TYPE_ACCOUNT_SET_PHONE);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }
                    }).setNegativeButton(getString(R.string.cancel), null).show();
        }
    }

    /**
     * The list reloads only for request code 1 with RESULT_OK and non-null data; any other result
     * leaves it as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK
                && requestCode == 1) {
            if (data != null) {
                setData2View();
            }
        }

    }

    /**
     * Listens for four actions. On API 33 and up the receiver is flagged not exported; below that,
     * senders must hold the permission in CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION.
     */
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("address_delete_success");
        filter.addAction("address_delete_failed");
        filter.addAction("address_list_query_success");
        filter.addAction("address_list_query_failed");
        myReceiver = new MyReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * Every action first dismisses the progress dialog, whether it reports success or failure.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            stopProgressDialog();
            if ("address_delete_success".equals(action)) {
                // Removes the row saved by the right-pane click, then reloads from AddressDao. A
                // null reload swaps the list for the empty layout.
                mAddressView.deleteItem(itemView, itemPosition);
                addressList = AddressDao.queryAllAddress();
                if (addressList == null) {
                    mNoAddressLayout.setVisibility(View.VISIBLE);
                    mAddressView.setVisibility(View.GONE);
                }
            } else if ("address_delete_failed".equals(action)) {
                MyToastUtil.showToast(AddressBookActivity.this,
                        R.string.delete_address_failed, Toast.LENGTH_SHORT);
            } else if ("address_list_query_success".equals(action)) {
                // A null reload here leaves the current views unchanged.
                addressList = AddressDao.queryAllAddress();
                if (addressList != null) {
                    mNoAddressLayout.setVisibility(View.GONE);
                    mAddressView.setVisibility(View.VISIBLE);
                    setAdapter();
                }
            } else if ("address_list_query_failed".equals(action)) {
                MyToastUtil.showToast(AddressBookActivity.this,
                        R.string.gained_failed, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        // Pairs with addReceiver in onCreate.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    private void showProgressDialog() {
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

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
