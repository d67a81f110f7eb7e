/*
 * Shows five intro images in a ViewPager, with the skip button on earlier pages and the start
 * button only on the last. Either button writes "update_start_skip" as "1", so
 * SplashScreenActivity skips this screen later, then opens LoginActivity and finishes. The app
 * language is applied before the layout is set.
 */
package com.lorsato.w.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lorsato.w.Language;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.R;
import com.lorsato.w.adapter.StartViewImgAdapter;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class StartViewActivity extends Activity implements View.OnClickListener{

    private ViewPager viewPager;
    private Button mSkipButton;
    private Button mStartButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LorsatoApp.currentActivity = this;
        Language.changeAppLanguage();
        setContentView(R.layout.start_view);
        try {
            initView();
            setListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initView(){
        ArrayList<Integer> imageViewIds = new ArrayList<>();
        imageViewIds.add(R.drawable.startview01);
        imageViewIds.add(R.drawable.startview02);
        imageViewIds.add(R.drawable.startview03);
        imageViewIds.add(R.drawable.startview04);
        imageViewIds.add(R.drawable.startview05);
        viewPager = (ViewPager)findViewById(R.id.startImgViewPager);
        mSkipButton = (Button)findViewById(R.id.bt_skip);
        mStartButton = (Button)findViewById(R.id.bt_start);
        StartViewImgAdapter startViewAdapter = new StartViewImgAdapter(this,imageViewIds);
        viewPager.setAdapter(startViewAdapter);
        // Hidden at first because the pager opens on page 0.
        mStartButton.setVisibility(View.INVISIBLE);
    }

    protected void setListener(){
        mSkipButton.setOnClickListener(this);
        mStartButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 4 is the last of the five drawables; changing the image list means changing
                // this index.
                if(position == 4){
                    mStartButton.setVisibility(View.VISIBLE);
                    mSkipButton.setVisibility(View.GONE);
                } else{
                    mStartButton.setVisibility(View.GONE);
                    mSkipButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Skip and start share this path: mark the intro as seen, go to login, close.
        SharedPreferencesUtil.writeValueByKey(this,"update_start_skip","1");
        Intent intent = new Intent();
        intent.setClass(this,LoginActivity.class);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
