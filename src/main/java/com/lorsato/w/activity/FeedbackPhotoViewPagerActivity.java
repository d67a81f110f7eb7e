/*
 * Shows the image messages from a mixed message list in a swipeable pager with an "n/total"
 * counter. initViewPager reads the full list and the tapped index from the launching intent, keeps
 * only the image-type entries, and remaps the index into that filtered list. It then binds the
 * adapter and keeps the counter in step with page changes.
 */
package com.lorsato.w.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.adapter.me.FeedbackPhotoViewPagerAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.global.MeGlobal;
import com.lorsato.w.model.CommunicationModel;

import java.util.ArrayList;

public class FeedbackPhotoViewPagerActivity extends BaseActivity {

	private TextView tvPhotoCount;
	private int photoTotalCount;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_photoview_pager);
		initViewPager();
	}



	@Override
	protected void initView() {
		
	}


	@Override
	protected void setListener() {
		
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
		
	private void initViewPager()
	{
		Intent intent=getIntent();
		int position=intent.getIntExtra("position", -1);
		ArrayList<CommunicationModel> data=(ArrayList<CommunicationModel>) intent.getSerializableExtra("mDataArrays");
		ViewPager viewPager=(ViewPager) this.findViewById(R.id.photoViewPager);
		tvPhotoCount=(TextView)this.findViewById(R.id.photoesNum);
		ArrayList<CommunicationModel> picMsgData=new ArrayList<CommunicationModel>(0);
		//筛选出图片类型并找到点击的图片
		boolean resetPosition=false;
		// Walks the mixed list once and keeps the image entries in order. When the tapped index
		// falls on an image, position becomes that image's 1-based place in the filtered list.
		// Example: types [text, img, text, img] with position 3 give position 2.
		for(int i=0;i<data.size();i++)
		{
			CommunicationModel entity=data.get(i);
			if(MeGlobal.COMMUNICATION_TYPE_IMG==entity.getMsgContentType())
			{
				picMsgData.add(entity);
				if(i==position && !resetPosition)
				{
					position=picMsgData.size();
					resetPosition=true;
				}
			}
		}
		
		FeedbackPhotoViewPagerAdapter pagerAdapter=new FeedbackPhotoViewPagerAdapter(this,picMsgData);
		viewPager.setAdapter(pagerAdapter);
		// Here position is 1-based, so the pager page is position - 1 while the label shows
		// position itself. With the example above, that is page 1 and label "2/2".
		viewPager.setCurrentItem(position-1);
		photoTotalCount=picMsgData.size();
		tvPhotoCount.setText(position+"/"+photoTotalCount);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				tvPhotoCount.setText((index+1)+"/"+photoTotalCount);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	

}
