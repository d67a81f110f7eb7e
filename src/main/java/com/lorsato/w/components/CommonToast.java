/*
 * Shows text in a bottom-aligned long toast inflated from common_toast, with one static Toast
 * reused across calls. Each call takes back the pending cancel and posts it again 5000 ms later,
 * so the toast is cancelled five seconds after the latest call.
 */
package com.lorsato.w.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;

public class CommonToast {
	
	private static Toast toast;
	/**
	 * Created without a Looper, so it binds to the Looper of the thread that loads this class.
	 */
	private static Handler mHandler = new Handler();
	private static Runnable r = new Runnable() {
		
		@Override
		public void run() {
			toast.cancel();
		}
	};
	
	@SuppressLint("InflateParams")
	public static void showToast(Context _context,String _text){
		
		View contentView = LayoutInflater.from(_context).inflate(R.layout.common_toast, null);
		TextView tvMsg = (TextView) contentView.findViewById(R.id.tv_desc);
		tvMsg.setText(_text);
		mHandler.removeCallbacks(r);
		// A reused toast keeps the context, duration and gravity from its first creation, and only
		// its view is swapped.
		if(toast!= null){
			toast.setView(contentView);
		}else{
			toast = new Toast(_context);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setView(contentView);
		}
		mHandler.postDelayed(r, 5000);
		toast.show();
		
	}
	

}
