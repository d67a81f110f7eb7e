/*
 * Shows every Language.Code as a list row, with a mark on the selected one. Tapping rows changes
 * the pending choice; confirm saves it under current_language, returns to MainActivity and sends
 * the language to the server. The adapter reads and writes the activity's currentLan field, which
 * is the only state the two share.
 */
package com.lorsato.w;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.utils.SharedPreferencesUtil;

public class MeLanguageSelectActivity extends BaseActivity implements View.OnClickListener{
	/** 返回 */
	private ImageView mBackView;
	/** 确定 */
	private TextView mConfirmView;
	/** 语言列表 */
	private ListView mLanguageView;
	
	/** 当前语言 */
	private String currentLan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_language_select_activity);
		// initView must come first, because setListener and setData use the views it finds.
		initView();
		setListener();
		setData();
	}

	/** 初始化view */
	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mConfirmView = (TextView) findViewById(R.id.tv_confirm);
		mLanguageView = (ListView) findViewById(R.id.lv_language);
	}

	/** 注册监听 */
	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mConfirmView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_confirm:
			// Stores the pending choice. Until confirm, tapping rows only changes currentLan in
			// memory.
			SharedPreferencesUtil.writeValueByKey(this, "current_language", currentLan);
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP removes the activities above an existing MainActivity, this screen
			// included, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// 更新服务端语言
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().changeLanguage(Language.getLanguageLC(), null);
			break;
		default:
			break;
		}
	}

	/** 设置数据 */
	private void setData() {
		currentLan = SharedPreferencesUtil.readValueByKey(this, "current_language");
		// With nothing saved, the CN code's ISO value is preselected.
		if (TextUtils.isEmpty(currentLan)) currentLan = Language.Code.CN.ISO;
		LanguageAdapter adapter = new LanguageAdapter();
		mLanguageView.setAdapter(adapter);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// The slide animation replaces the default exit transition after finish.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/** 语言适配器 */
	class LanguageAdapter extends BaseAdapter {
		
		private Language.Code[] codes;
		
		{
			// Row order follows the declaration order of Language.Code.
			codes = Language.Code.values();
		}

		@Override
		public int getCount() {
			return codes.length;
		}

		@Override
		public Object getItem(int position) {
			// Rows are addressed by position into codes, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			Hold hold = null;
			// Recycled rows reuse the holder stored in their tag instead of calling findViewById
			// again.
			if (null == convertView) {
				convertView = LayoutInflater.from(MeLanguageSelectActivity.this).inflate(R.layout.me_language_item, null);
				hold = new Hold();
				hold.mLanguageView = (TextView) convertView.findViewById(R.id.tv_language);
				hold.mCurrentLanView = (ImageView) convertView.findViewById(R.id.iv_current_lan);
				convertView.setTag(hold);
			} else {
				hold = (Hold) convertView.getTag();
			}
			hold.mLanguageView.setText(codes[position].NAME);
			// INVISIBLE, not GONE, keeps the mark's space, so the row text does not shift.
			hold.mCurrentLanView.setVisibility(codes[position].ISO.equals(currentLan) ? View.VISIBLE : View.INVISIBLE);
			// The listener is set on every bind, because a recycled row can move to another
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the selected row does nothing. Tapping another row makes it pending
					// and redraws the list to move the mark.
					if (!codes[position].ISO.equals(currentLan)) {
						currentLan = codes[position].ISO;
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
		
		class Hold {
			/** 语言名称 */
			TextView mLanguageView;
			/** 当前语言 */
			ImageView mCurrentLanView;
		}
		
	}

}
