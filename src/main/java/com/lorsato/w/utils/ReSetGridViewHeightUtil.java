/*
 * Sizes a GridView to imgNum times ((screen width − 100) / 2 + 60); width 1080 with 3 images gives
 * 550 × 3 = 1650.
 */
package com.lorsato.w.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

public class ReSetGridViewHeightUtil {

	public static void reSetGridViewHeight(Context context, GridView mImagesView, int imgNum) {
		// 重设显示图片GridView的高度
		ViewGroup.LayoutParams ivParams = mImagesView.getLayoutParams();
		ivParams.height = ((Common.getScreenWidth(context) - 100) /  2 + 60) * imgNum ;
		mImagesView.setLayoutParams(ivParams);
	}

}
