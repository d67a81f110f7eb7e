/*
 * Swipeable photo viewer over a list of image models passed in the intent, with a page counter and
 * a long-press popup that saves the current photo to external storage. initViewPager reads a
 * 1-based start position, binds PhotoPagerAdapter, and tracks the zero-based currentPosition as
 * pages change. The adapter's long-press callback opens the popup. Saving copies a GIF straight
 * from the model's path, or any other image from the image loader's disk cache. Three seconds
 * later MyHandler asks the media scanner to index the copy.
 */
package com.lorsato.w.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorsato.w.R;
import com.lorsato.w.adapter.PhotoPagerAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.MenuPopup;
import com.lorsato.w.model.ChatImgForPhotoViewPagerModel;
import com.lorsato.w.utils.ByteArrayUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.Validator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PhotoViewPagerActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvPhotoCount;
	private int photoTotalCount;

	private FrameLayout contentLayout;

	private MenuPopup popup;

	private String mCameraPickPath;
	private String mImagesPath;

	private MyHandler myHandler;

	private ArrayList<ChatImgForPhotoViewPagerModel> models;
	/**
	 * Zero-based index of the shown page. It starts as position - 1, is updated in onPageSelected,
	 * and saveImgToLocal uses it to pick the model.
	 */
	private int currentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_photo_viewpager);
		initViewPager();
		initSaveAlbumPopupWindw();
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

	@SuppressWarnings("unchecked")
	private void initViewPager() {
		Intent intent = getIntent();
		int position = intent.getIntExtra("position", -1);
		myHandler = new MyHandler(this);
		// The "position" extra is 1-based: position 3 opens page index 2 and shows "3/total".
		currentPosition = position - 1;
		contentLayout = (FrameLayout) findViewById(R.id.contentll);

		models = (ArrayList<ChatImgForPhotoViewPagerModel>) intent.getSerializableExtra("models");

		ViewPager viewPager = (ViewPager) this.findViewById(R.id.photoViewPager);
		tvPhotoCount = (TextView) this.findViewById(R.id.photoesNum);

		PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(this, models);
		// Long presses inside the adapter's pages come back through this callback and open the
		// save popup.
		pagerAdapter.setOnPhotoView(new PhotoPagerAdapter.IOnPhotoView() {

			@Override
			public void onPhotoLongClick() {
				showPupupWindow();
			}
		});

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(position - 1);

		photoTotalCount = models.size();
		tvPhotoCount.setText(position + "/" + photoTotalCount);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				tvPhotoCount.setText((index + 1) + "/" + photoTotalCount);
				// Recorded so that a save copies the photo now on screen.
				currentPosition = index;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 图片保存弹窗
	 */
	@SuppressLint("InflateParams")
	private void initSaveAlbumPopupWindw() {
		View view = null;
		view = LayoutInflater.from(this).inflate(R.layout.image_save_to_album_popup, null);
		Button cancelBtn = (Button) view.findViewById(R.id.bt_cancel);
		Button saveBtn = (Button) view.findViewById(R.id.btn_save);
		cancelBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		// Built once and reused for every long press. The dismiss listener restores the window
		// alpha that showPupupWindow lowered.
		popup = new MenuPopup(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * popupwindow消失
	 */
	private void dissmisPupupWindow() {
		if (popup != null)
			popup.dismiss();
	}

	/**
	 * 显示以及初始化PopUpWindw
	 */
	public void showPupupWindow() {
		// Relies on initSaveAlbumPopupWindw having run in onCreate, since popup is used here
		// without a null check. The window is dimmed to half alpha while the popup is up.
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popup.setAnimationStyle(R.style.add_content_dialog);
		popup.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_cancel:
			dissmisPupupWindow();
			break;
		case R.id.btn_save:
			// The save runs synchronously, and the popup then closes whether or not it succeeded.
			saveImgToLocal();
			dissmisPupupWindow();
			break;
		}
	}

	/**
	 * 保存图片到本地
	 */
	private void saveImgToLocal() {
		mCameraPickPath = getCameraPickPath();
		// A null path comes only from an unmounted external storage state. It produces a toast and
		// no save.
		if (Validator.isEmpty(mCameraPickPath)) {
			Toast.makeText(this, getString(R.string.account_no_path), Toast.LENGTH_SHORT).show();
		} else if (models.get(currentPosition).isGif()) {// gif保存

			// For a GIF, the model's URI string is used directly as a local file path. The file is
			// streamed in 1024-byte chunks, until read returns -1, into a timestamp-named .gif
			// file.
			File file = new File(models.get(currentPosition).getUriStr());
			if (file != null && file.exists()) {
				try {
					FileInputStream fileInputStream = new FileInputStream(file);
					File gifImageFile = getGifImageFile();
					FileOutputStream fileOutputStream = new FileOutputStream(gifImageFile);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = fileInputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, len);
					}
					fileInputStream.close();
					fileOutputStream.close();
					// Kept for MyHandler, which scans this path after the delay.
					mImagesPath = gifImageFile.toString();
					String strFormat = getResources().getString(R.string.already_save_img_to_album);
					Toast.makeText(this, String.format(strFormat, mCameraPickPath), Toast.LENGTH_SHORT).show();
					delay();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else {
			// Other images come from the image loader's disk cache, under the key that
			// Common.getImageUrl builds. A cache miss skips the save and shows no toast.
			File file = ImageLoader.getInstance().getDiskCache()
					.get(Common.getImageUrl(models.get(currentPosition).getUriStr()));
			if (file != null && file.exists()) {
				byte[] fileBytes = ByteArrayUtil.file2Byte(file);
				try {
					File mImageFile = getImageFile();
					FileOutputStream mOut = new FileOutputStream(mImageFile);
					mOut.write(fileBytes);
					mOut.close();
					// Kept for MyHandler, which scans this path after the delay.
					mImagesPath = mImageFile.toString();

					String strFormat = getResources().getString(R.string.already_save_img_to_album);
					Toast.makeText(this, String.format(strFormat, mCameraPickPath), Toast.LENGTH_SHORT).show();
					delay();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	public void delay() {
		// After 3000 ms this sends what=1 to myHandler, which passes mImagesPath to the media
		// scanner.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				myHandler.sendEmptyMessage(1);
			}
		}, 3 * 1000);
	}

	/**
	 * 获取照相拍照保存或选择的图片路径
	 */
	private String getCameraPickPath() {
		String strCamenraPath;
		// Only MEDIA_UNMOUNTED yields null. Every other state returns the fixed images folder
		// path, which ends in a slash.
		if (Environment.MEDIA_UNMOUNTED.equals(Environment.getExternalStorageState())) {
			strCamenraPath = null;
		} else {
			strCamenraPath = Environment.getExternalStorageDirectory().toString() + "/Lorsato/images/";
		}
		return strCamenraPath;
	}

	/**
	 * 获取照片文件
	 */
	private File getImageFile() {
		File mDirFile = new File(mCameraPickPath);
		if (!mDirFile.exists()) {
			mDirFile.mkdirs();
		}
		String mImageName = getImageName();
		File mImageFile = new File(mDirFile, mImageName + ".jpg");
		// Names are the current time to the second, so a second save within the same second
		// deletes and replaces the first file.
		if (mImageFile.exists()) {
			mImageFile.delete();
		}
		try {
			mImageFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mImageFile;
	}

	/**
	 * 获取gif照片文件
	 */
	private File getGifImageFile() {
		File mDirFile = new File(mCameraPickPath);
		if (!mDirFile.exists()) {
			mDirFile.mkdirs();
		}
		String mImageName = getImageName();
		// Same folder creation and timestamp naming as getImageFile, but with a .gif extension so
		// the copied GIF keeps its type.
		File mImageFile = new File(mDirFile, mImageName + ".gif");
		if (mImageFile.exists()) {
			mImageFile.delete();
		}
		try {
			mImageFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mImageFile;
	}

	/**
	 * 自定义图片名称
	 */
	private String getImageName() {
		// 以当前时间作为图片名称
		return DateFormatUtil.getDateTime("yyyyMMddHHmmss");
	}

	static class MyHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while the delayed message is still
		 * pending.
		 */
		WeakReference<PhotoViewPagerActivity> mActivity;

		MyHandler(PhotoViewPagerActivity activity) {
			mActivity = new WeakReference<PhotoViewPagerActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PhotoViewPagerActivity theActivity = mActivity.get();
			switch (msg.what) {
			case 1:
				// Message 1 asks the media scanner to index the newly saved file so that gallery
				// apps can list it.
				MediaScannerConnection.scanFile(theActivity, new String[] { theActivity.mImagesPath }, null, null);
			}
		}
	}

}
