/*
 * Full-screen, zoomable pager over a list of image URLs passed in the intent, with a long-press
 * popup that saves the current image into a folder on external storage. onCreate runs getData,
 * initView, setAdapter and the popup setup in that order, because each step reads fields that an
 * earlier one fills. The page-change listener keeps currentImg in step, so a save always targets
 * the visible image. Saving copies the image loader's disk-cached file, and three seconds later
 * MyHandler asks the media scanner to index the new copy. Tapping an image closes the screen with
 * a zoom-out animation.
 */
package com.lorsato.w.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.MenuPopup;
import com.lorsato.w.scaleimageview.HackyViewPager;
import com.lorsato.w.scaleimageview.PhotoView;
import com.lorsato.w.scaleimageview.PhotoViewAttacher;
import com.lorsato.w.utils.ByteArrayUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImagesViewActivity extends BaseActivity implements View.OnClickListener{

	private TextView mPicIdxView;
	private HackyViewPager mPicViewPager;

	private ArrayList<String> imageUrls;

	private String mCameraPickPath;
	private String mImagesPath;

	private MenuPopup popup;
	private RelativeLayout contentLayout;

	/**
	 * Zero-based index of the visible page. It starts from the "current_img" extra (default 0), is
	 * updated on each page change, and is used both for the counter and to choose which image to
	 * save.
	 */
	private int currentImg;// 当前图片

	private MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.images_view_activity);
		getData();
		initView();
		setAdapter();
		initSaveAlbumPopupWindw();
	}

	@Override
	protected void initView() {
		contentLayout = (RelativeLayout) findViewById(R.id.contentll);
		mPicIdxView = (TextView) findViewById(R.id.tv_pic_index);
		mPicViewPager = (HackyViewPager) findViewById(R.id.vp_pictures);
		// A single image shows no counter. Otherwise the label is 1-based, so currentImg 2 of 5
		// shows "3/5".
		if (imageUrls.size() == 1) {
			mPicIdxView.setVisibility(View.GONE);
		} else {
			mPicIdxView.setText((currentImg + 1) + "/" + imageUrls.size());
		}
		myHandler = new MyHandler(this);
	}

	private void setAdapter() {
		mPicViewPager.setAdapter(new FullSizePagerAdapter());
		// The start page is set before the listener is attached, so the label for it comes from
		// initView rather than from onPageSelected.
		mPicViewPager.setCurrentItem(currentImg);
		mPicViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mPicIdxView.setText((position + 1) + "/" + imageUrls.size());
				// Recorded so that saveImgToLocal copies the image now on screen.
				currentImg = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@SuppressWarnings("unchecked")
	private void getData() {
		Intent intent = getIntent();
		// Both extras must be read before initView, which needs the list size and the start index.
		imageUrls = (ArrayList<String>) intent.getSerializableExtra("image_url");
		currentImg = intent.getIntExtra("current_img", 0);
	}

	@Override
	protected void setListener() {
	}

	/**
	 * 带缩放功能的可滑动的Adapter
	 */
	class FullSizePagerAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the PhotoView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page builds a fresh PhotoView and starts an asynchronous load.
			// ImgDisplayListener resizes the view once the bitmap arrives, and destroyItem
			// detaches the view when the pager drops that page.
			PhotoView photoView = new PhotoView(ImagesViewActivity.this);
			ImageLoaderUtil.getInstance().displayImage(imageUrls.get(position),
					photoView, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(),
					new ImgDisplayListener());
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap() {
					onBackPressed();
				}
			});
			photoView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showPupupWindow();
					// Returning false leaves the long press unconsumed after the popup is shown.
					return false;
				}
			});
			photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			container.addView(photoView);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * 修改图片的大小，根据View
	 * 
	 */
	class ImgDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// 获取Image的宽、高
			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();
			// 获取到与View的缩放比
			float scaleRate = 1;
			float viewWidth = Common.getScreenWidth(ImagesViewActivity.this);
			float viewHeight = Common.getScreenHeight(ImagesViewActivity.this);
			// 获取Image与View的缩放比例，缩放至宽或长中短的一边与Screen相匹配
			if (width > viewWidth || height > viewHeight) {
				if (viewWidth / width > viewWidth / height) {
					scaleRate = viewWidth / width;
				} else {
					scaleRate = viewWidth / height;
				}
			}
			// 按缩放比例设置Matrix
			Matrix matrix = new Matrix();
			matrix.postScale(scaleRate, scaleRate);
			// 创建新的Bitmap
			Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
			((ImageView) view).setImageBitmap(bitmap);
			// 设置布局大小
			ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
			// The layout size is the source size times the same factor, so the view matches the
			// scaled bitmap.
			lp.width = (int) (scaleRate * width);
			lp.height = (int) (scaleRate * height);
			view.setLayoutParams(lp);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish so that the closing transition uses the zoom-out animation.
		overridePendingTransition(R.anim.no_change, R.anim.zoom_out);
	}

	
	/**
	 * 图片保存弹窗
	 */
	@SuppressLint("InflateParams")
	private void initSaveAlbumPopupWindw() {
		View view=null;
		view = LayoutInflater.from(this).inflate(R.layout.image_save_to_album_popup, null);
		Button cancelBtn = (Button) view.findViewById(R.id.bt_cancel);
		Button saveBtn = (Button) view.findViewById(R.id.btn_save);
		cancelBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		// The popup is built once here and reused for every long press. Its dismiss listener
		// restores the window alpha that showPupupWindow lowered.
		popup = new MenuPopup(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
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
	private void dissmisPupupWindow()
	{
		if(popup != null)
			popup.dismiss();
	}
	
	/**
	 * 显示以及初始化PopUpWindw
	 */
	public void showPupupWindow() 
	{
		// Relies on initSaveAlbumPopupWindw having run first, since popup is used here without a
		// null check. While the popup shows at the bottom of contentLayout, the window is dimmed
		// to half alpha.
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popup.setAnimationStyle(R.style.add_content_dialog);
		popup.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
	}
	
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) {
			case R.id.bt_cancel:
				dissmisPupupWindow();
			break;
			case R.id.btn_save:
				// The save runs synchronously on the click, and the popup then closes whether or
				// not the save succeeded.
				saveImgToLocal();
				dissmisPupupWindow();
			break;
		}
	}
	
	/**
	 * 保存图片到本地
	 */
	private void saveImgToLocal() 
	{
		mCameraPickPath=getCameraPickPath();
		// getCameraPickPath returns null only when external storage is unmounted. In that case a
		// toast is shown and nothing is saved.
		if(Validator.isEmpty(mCameraPickPath))
		{
			Toast.makeText(this, getString(R.string.account_no_path), Toast.LENGTH_SHORT).show();
		}else{
			// The source is the file the image loader cached for this URL, looked up under the key
			// that Common.getImageUrl builds. If the image is not on disk, the method does nothing
			// and shows no toast.
			File file = ImageLoader.getInstance().getDiskCache().get(Common.getImageUrl(imageUrls.get(currentImg)));
			if(file != null && file.exists())
			{
				byte[] fileBytes =ByteArrayUtil.file2Byte(file);
				try 
				{
					File mImageFile = getImageFile();
					FileOutputStream mOut = new FileOutputStream(mImageFile);
					mOut.write(fileBytes);
					mOut.close();
					// Kept for MyHandler, which passes this path to the media scanner after the
					// delay.
					mImagesPath= mImageFile.toString();
					
					String strFormat=getResources().getString(R.string.already_save_img_to_album);
					Toast.makeText(this,String.format(strFormat, mCameraPickPath) , Toast.LENGTH_SHORT).show();
					delay();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
    public void delay()
    {
    	// Posts to a Handler on the calling thread. After 3000 ms it sends what=1 to myHandler,
    	// which starts the media scan.
    	new Handler().postDelayed(new Runnable(){  

            @Override  
            public void run() 
            {  
            	myHandler.sendEmptyMessage(1); 
            }  
    	}, 3 * 1000);
    }
    
	/**
	 * 获取照相拍照保存或选择的图片路径
	 */
	private String getCameraPickPath() 
	{
		String strCamenraPath;
		// Only MEDIA_UNMOUNTED yields null. Every other storage state returns the fixed images
		// folder path, which ends in a slash.
		if (Environment.MEDIA_UNMOUNTED.equals(Environment.getExternalStorageState())) 
		{
			strCamenraPath = null;
		}else{
			strCamenraPath = Environment.getExternalStorageDirectory().getPath() + "/Lorsato/images/";
		}
		return strCamenraPath;
	}
	
	/**
	 * 获取照片文件
	 */
	private File getImageFile() 
	{
		File mDirFile = new File(mCameraPickPath);
		if (!mDirFile.exists()) 
		{
			mDirFile.mkdirs();
		}
		String mImageName = getImageName();
		File mImageFile = new File(mDirFile, mImageName + ".jpg");
		// Names are the current time to the second. Two saves within the same second therefore
		// share a name, and the earlier file is deleted before the new one is created.
		if (mImageFile.exists()) 
		{
			mImageFile.delete();
		}
		try
		{
			mImageFile.createNewFile();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return mImageFile;
	}
	
    /**
     * 自定义图片名称
     */
    private String getImageName()
    {
        // 以当前时间作为图片名称
        return DateFormatUtil.getDateTime("yyyyMMddHHmmss");
    }
    
    static class MyHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while a delayed message is still
		 * pending.
		 */
		WeakReference<ImagesViewActivity> mActivity;

		MyHandler(ImagesViewActivity activity) {
			mActivity = new WeakReference<ImagesViewActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ImagesViewActivity theActivity = mActivity.get();
			switch (msg.what) {
			case 1:
				// Message 1 hands the saved file's path to the media scanner so that gallery apps
				// can list it.
				MediaScannerConnection.scanFile(theActivity, new String[] { theActivity.mImagesPath }, null, null);
			}
		}
	}

}
