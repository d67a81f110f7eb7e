/*
 * Shows a static user guide whose text is joined from a string-array resource, using the
 * points-policy layout with its points-use section hidden. onCreate binds the views, attaches the
 * back listener and then fills the text. That order is needed because setTextContent writes into
 * views that initView looks up.
 */
package com.lorsato.w.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.global.AccountGlobal;

public class UserGuideActivity extends BaseActivity implements View.OnClickListener  {
	
	private TextView tvTitleView;
	private TextView tvGainPointContext;
	private TextView tvUsePoint;
	private TextView tvUsePointContent;
	private ImageView mBackView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_points_policy_activity);
		
		initView();
		
		setListener(); 
		
		setTextContent();
		
	}
	/**
	 * Joins entries 0 through 12 of the array, each followed by the line separator, so the text
	 * ends with a trailing separator. An array with fewer than 13 entries throws
	 * ArrayIndexOutOfBoundsException, and any entries past index 12 are never shown.
	 */
	private void setTextContent(){
		String[] gainPointPolicyArray = getResources().getStringArray(R.array.point_gain_policy_array);
		StringBuilder sbGainPoint = new StringBuilder();
		sbGainPoint.append(gainPointPolicyArray[0]).append(AccountGlobal.LINE_SEPARATOR).append(gainPointPolicyArray[1]).append(AccountGlobal.LINE_SEPARATOR)
				   .append(gainPointPolicyArray[2]).append(AccountGlobal.LINE_SEPARATOR).append(gainPointPolicyArray[3]).append(AccountGlobal.LINE_SEPARATOR)
				   .append(gainPointPolicyArray[4]).append(AccountGlobal.LINE_SEPARATOR).append(gainPointPolicyArray[5]).append(AccountGlobal.LINE_SEPARATOR)
				   .append(gainPointPolicyArray[6]).append(AccountGlobal.LINE_SEPARATOR).append(gainPointPolicyArray[7]).append(AccountGlobal.LINE_SEPARATOR)
				   .append(gainPointPolicyArray[8]).append(AccountGlobal.LINE_SEPARATOR).append(gainPointPolicyArray[9]).append(AccountGlobal.LINE_SEPARATOR)
				   .append(gainPointPolicyArray[10]).append(AccountGlobal.LINE_SEPARATOR).append(gainPointPolicyArray[11]).append(AccountGlobal.LINE_SEPARATOR)
				   .append(gainPointPolicyArray[12]).append(AccountGlobal.LINE_SEPARATOR);
		tvGainPointContext.setText(sbGainPoint.toString());
		// Only the gain-point text is shown. The points-use title and content views in the layout
		// are hidden.
		tvUsePoint.setVisibility(View.GONE);
		tvUsePointContent.setVisibility(View.GONE);
	}

	@Override
	protected void initView() {
		
		tvTitleView=(TextView)findViewById(R.id.tv_common_title);
		tvGainPointContext =(TextView)findViewById(R.id.point_cotent);
		tvUsePoint = (TextView)findViewById(R.id.point_use_title);
		tvUsePointContent = (TextView)findViewById(R.id.point_use_way_content);
		
		mBackView=(ImageView) findViewById(R.id.iv_back);
		
		
		// The title is set from the user_guide string at run time, replacing whatever the layout
		// holds.
		tvTitleView.setText(getString(R.string.user_guide));
		
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}


	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
