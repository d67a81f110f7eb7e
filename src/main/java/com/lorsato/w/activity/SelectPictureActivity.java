/*
 * Lets the user pick images from the device's folders or take a new photo, and hands the chosen
 * file Uris back to the caller on the Intent that started it. onCreate reads the limits and any
 * already chosen Uris from that Intent. A background thread then queries the media store and
 * builds one ImageListModel per folder, and signals MyHandler. On the main thread the handler
 * fills the grid with the first folder found and builds the folder popup. Grid position 0 is a
 * camera entry; other positions either return one image at once or toggle it in mSelectedUris.
 * Choosing a folder in the popup rebuilds the grid from that folder.
 */
package com.lorsato.w.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.adapter.GridViewImageAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.MoreImageListPopup;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ImageListModel;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.MyToastUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class SelectPictureActivity extends BaseActivity implements View.OnClickListener,MoreImageListPopup.OnImageDirSelected,GridViewImageAdapter.OnImageSelected{

    /**
     * Read once in onCreate; the folder popup is made 65% of this height.
     */
    private int mScreenHeight;
    private ImageView mBackView;
    private RelativeLayout mAllImagesLayout;
    private GridView mPicturesView;
    /**
     * Bare file names of the shown folder, not full paths, with null at index 0 standing for the
     * camera entry, so list indexes match grid positions.
     */
    private ArrayList<String> mImagePathList;
    /**
     * Folder paths already seen during the scan, so each folder gets only one ImageListModel;
     * dropped once the scan ends.
     */
    private HashSet<String> mPirctureDirs;
    /**
     * Filled by the scan thread and handed to the folder popup.
     */
    private ArrayList<ImageListModel> mImageFloders = new ArrayList<>();
    /**
     * Folder whose images fill the grid: the first folder found by the scan, later replaced by the
     * popup choice.
     */
    private File mImageDir;
    private MoreImageListPopup mMoreImageListPopup;
    private String mSelectedDir;
    private GridViewImageAdapter mPicturesAdapter;
    private TextView mCompleteView;
    /**
     * Starts from the "images" extra when given and is returned under the same key.
     */
    private ArrayList<Uri> mSelectedUris = new ArrayList<>();
    /**
     * Camera target folder and file are created before the camera starts, and the file is read
     * back in onActivityResult.
     */
    private String mCameraPickPath;
    private File mImageFile;

    //   控制多选。单选
    private int limitImageSize;
    /**
     * Images the caller already holds; they count against limitImageSize along with mSelectedUris.
     */
    private int addedImageSize;
    private int selectedAndAddedImages;
    private MyHandler myHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_image_activity);
        mPirctureDirs = new HashSet<>();
        mScreenHeight = Common.getScreenHeight(this);
        // Order matters: initView reads the limits and mSelectedUris set here, and it creates
        // myHandler before initData starts the thread that posts to it.
        getIntentData();
        initView();
        initData();
        setListener();
    }
    private void getIntentData(){
        // A missing "image_select_size" falls back to CommonGlobal.IMAGE_DEFAULT_COUNT_LIMIT;
        // without "images" the list stays empty.
        limitImageSize = getIntent().getIntExtra("image_select_size", CommonGlobal.IMAGE_DEFAULT_COUNT_LIMIT);
        addedImageSize = getIntent().getIntExtra("post_added_image_size", 0);
        ArrayList<Uri> selectedImages = (ArrayList<Uri>) getIntent().getSerializableExtra("images");
        if(selectedImages != null){
            mSelectedUris = selectedImages;
        }
    }
    private void initData(){
        // Without mounted external storage the user is told there is no memory and the screen
        // closes.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            MyToastUtil.showToast(this,getString(R.string.account_no_memory),Toast.LENGTH_SHORT);
            this.onBackPressed();
            finish();
        }

        // The query and folder listing run off the main thread; results reach the UI only through
        // message 1 on myHandler.
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                String mFirstImagePath = null;
                //    查询所有图片
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentReolver = SelectPictureActivity.this.getContentResolver();
                try {
                    // Asks only for the DATA column, for four MIME types, sorted by DATE_MODIFIED.
                    Cursor mCursor = mContentReolver.query(imageUri,new String[]{MediaStore.Images.Media.DATA},
                            MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"image/jpeg", "image/jpg", "image/png", "image/gif"},
                            MediaStore.Images.Media.DATE_MODIFIED);
                    // A null cursor skips the loop but still sends message 1, so the grid shows
                    // only the camera entry.
                    while (mCursor != null && mCursor.moveToNext()) {
                        //    获取图片的路径
                        String mImagePath = mCursor.getString(0);
                        if (mFirstImagePath == null) {
                            mFirstImagePath = mImagePath;
                        }
                        //    获取父目录路径
                        File mParentFile = new File(mImagePath)
                                .getParentFile();
                        if (mParentFile == null)
                            continue;
                        String mImageDirPath = mParentFile.getAbsolutePath();
                        // The first row with a parent folder decides the folder shown at start.
                        if (mImageDir == null) {
                            mImageDir = mParentFile;
                            mSelectedDir = mImageDirPath;
                        }
                        // Rows from a folder already seen are skipped; for a/1.jpg, a/2.jpg,
                        // b/3.jpg two models are built, for a and b.
                        if (mPirctureDirs.contains(mImageDirPath))
                            continue;
                        else
                            mPirctureDirs.add(mImageDirPath);
                        // Makes the current image the folder's cover, so each model gets the first
                        // image the cursor returned for it.
                        mFirstImagePath = mImagePath;

                        ImageListModel mImageFloder;
                        // The count comes from the files in the folder, matched by name suffix,
                        // not from media store rows.
                        String[] imageList = mParentFile.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return filename.endsWith(".jpg")
                                        || filename.endsWith(".JPG")
                                        || filename.endsWith(".png")
                                        || filename.endsWith(".PNG")
                                        || filename.endsWith(".jpeg")
                                        || filename.endsWith(".JPEG")
                                        || filename.endsWith(".gif")
                                        || filename.endsWith(".GIF");
                            }
                        });
                        int picSize = 0;
                        if (imageList != null) {
                            picSize = imageList.length;
                        }
                        mImageFloder = new ImageListModel(
                                mImageDirPath, mFirstImagePath, picSize);

                        mImageFloders.add(mImageFloder);
                    }
                    if (mCursor != null) {
                        mCursor.close();
                    }
                    mPirctureDirs = null;
                    myHandler.sendEmptyMessage(1);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
    @Override
    protected void initView() {
        mPicturesView = (GridView)findViewById(R.id.gv_images);
        mAllImagesLayout = (RelativeLayout)findViewById(R.id.rl_more_images);
        mBackView = (ImageView)findViewById(R.id.iv_back);

        //   所有的已选图和已添加的图
        selectedAndAddedImages = mSelectedUris.size() + addedImageSize;
        mCompleteView = (TextView)findViewById(R.id.tv_complete);
        // In single mode a tap returns at once, so the complete button is hidden.
        if(limitImageSize == CommonGlobal.IMAGE_SIZE_ONE){
            mCompleteView.setVisibility(View.GONE);
        } else{
            mCompleteView.setVisibility(View.VISIBLE);
            mCompleteView.setText(getString(R.string.account_complete) + "(" + selectedAndAddedImages + ")");
        }
        myHandler = new MyHandler(this);
    }

    /**
     * Holds the activity only weakly, so a pending message does not keep a closed screen alive.
     */
    static class  MyHandler extends Handler{
        WeakReference<SelectPictureActivity> mActivity;
        MyHandler(SelectPictureActivity activity){
            mActivity = new WeakReference<SelectPictureActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SelectPictureActivity theActivity = mActivity.get();
            if (msg.what == 1) {
                // The grid is filled before the popup is built from mImageFloders.
                theActivity.loadImage2View();
                theActivity.initListDirPopupWindw();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera leaves the selection and screen unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Single mode returns the photo as the Intent data; multi mode appends it to the
            // selection and returns all under "images"; either way the screen closes.
            case CommonGlobal.TAKE_PIC:
                Intent intent = getIntent();
                if (mImageFile != null) {
                    if (limitImageSize == CommonGlobal.IMAGE_SIZE_ONE) {
                        intent.setData(Uri.fromFile(mImageFile));
                    } else {
                        mSelectedUris.add(Uri.fromFile(mImageFile));
                        intent.putExtra("images", mSelectedUris);
                    }
                }
                setResult(RESULT_OK, intent);

                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void setListener() {

        mAllImagesLayout.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mCompleteView.setOnClickListener(this);
        mPicturesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 holds the null that setAdapter puts first, the camera entry.
                if (position == 0) {

                    // For example, limit 9 with 4 selected and 5 added gives 9 >= 9, so the camera
                    // is blocked.
                    if (mSelectedUris.size() + addedImageSize >= limitImageSize) {
                        MyToastUtil.showToast(SelectPictureActivity.this, String.format(getString(R.string.product_max_add_image_limit),limitImageSize),Toast.LENGTH_SHORT);
                        return;

                    } else {
                        //创建拍照存储的图片文件
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // This is null only when the storage state is "unmounted".
                        mCameraPickPath = getCameraPickPath();
                        if (mCameraPickPath == null) {
                            Toast.makeText(SelectPictureActivity.this, getString(R.string.account_no_path), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mImageFile = getImageFile();
                        // The camera writes into the empty file made by getImageFile.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
                        startActivityForResult(intent, CommonGlobal.TAKE_PIC);
                        // Asks the media scanner to index the new file path.
                        MediaScannerConnection.scanFile(SelectPictureActivity.this, new String[]{mImageFile.toString()},
                                null, null);
                        return;
                    }
                }

                Intent intent = getIntent();
                if (limitImageSize == CommonGlobal.IMAGE_SIZE_ONE) {
                    intent.setData(Uri.parse("file://" + mSelectedDir + "/" + mImagePathList.get(position)));
                    setResult(RESULT_OK, intent);
                    SelectPictureActivity.this.onBackPressed();
                }else{
                    doMultiSelect(view,position);
                }

            }
        });
    }
    //   获取拍摄照片文件
    protected File getImageFile() {
        // Makes the folder if needed, deletes any file of the same name and creates an empty one.
        // Names are a timestamp to the second, so two shots in the same second share one file. A
        // failed create is only printed and the File is still returned.
        File mDirFile = new File(mCameraPickPath);
        if(!mDirFile.exists()){
            mDirFile.mkdirs();
        }
        String mImageName = getImageName();
        mImageFile = new File(mDirFile,mImageName + ".jpg");
        if(mImageFile.exists()){
            mImageFile.delete();
        }
        try {
            mImageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mImageFile;
    }

    private String getImageName(){
        return DateFormatUtil.getDateTime("yyyyMMddHHmmss");
    }
    //  获取照相图片保存的路径
    protected String getCameraPickPath() {
        String cameraPickPath = null;
        // Only the exact "unmounted" state yields null; every other state gets the path.
        if ("unmounted".equals(Environment.getExternalStorageState())){
            return null;
        }

        cameraPickPath = Environment.getExternalStorageDirectory().toString() + "/lorsato/image";

        return cameraPickPath;
    }

    protected void doMultiSelect(View view, int position){
        ImageView imageView = (ImageView)view.findViewById(R.id.iv_item_image);
        ImageView checkedView = (ImageView)view.findViewById(R.id.iv_select_image);
        //已选集合中包含该图片
        if(mSelectedUris.contains(Uri.parse("file://" + mSelectedDir + "/" + mImagePathList.get(position)))){
            mSelectedUris.remove(Uri.parse("file://" + mSelectedDir + "/" + mImagePathList.get(position)));
            imageView.setColorFilter(null);
            checkedView.setImageDrawable(null);
            setSelectedImageCount();

        }else{
            //   判断是否大于9个,展示9张
            int oneImagesLimit = 9;
            if(mSelectedUris.size() >= oneImagesLimit){
                Toast.makeText(this,String.format(getString(R.string.max_add_image_limit),oneImagesLimit),Toast.LENGTH_SHORT).show();
                return;
            }
            // For example, limit 12, 4 added and 8 selected gives 12 >= 12, so the pick is
            // refused.
            if(mSelectedUris.size() + addedImageSize >= limitImageSize){
                MyToastUtil.showToast(this,String.format(getString(R.string.product_max_add_image_limit),limitImageSize),Toast.LENGTH_SHORT);
                return;
            }
            mSelectedUris.add(Uri.parse("file://" + mSelectedDir + "/" + mImagePathList.get(position)));
            // Tint and check mark are set only on the tapped view.
            imageView.setColorFilter(Color.parseColor("#66FFFFFF"));
            checkedView.setImageResource(R.drawable.checkbox_checked);
            setSelectedImageCount();

        }

    }

    @Override
    public void onBackPressed() {
        // Every exit path here, back, complete and result return, ends with this slide-down
        // animation.
        finish();
        overridePendingTransition(R.anim.no_change,R.anim.slide_bottom_exit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                this.onBackPressed();
                break;
            case R.id.tv_complete:
                Intent intent = getIntent();
                // Returns the whole list, including the Uris passed in at start.
                intent.putExtra("images", mSelectedUris);
                setResult(RESULT_OK, intent);
                this.onBackPressed();
                break;
            case R.id.rl_more_images:
                // The popup is null until the scan finishes, so earlier taps do nothing.
                if(mMoreImageListPopup != null){
                    mMoreImageListPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    mMoreImageListPopup.setAnimationStyle(R.style.add_content_dialog);
                    // Shifting up by the bar's height puts the popup's top at the bar's top.
                    mMoreImageListPopup.showAsDropDown(mAllImagesLayout,0,
                            -mAllImagesLayout.getHeight());
                    // Dims the screen to half alpha; the popup's dismiss listener sets it back to
                    // 1.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    lp.alpha = 0.5f;
                    getWindow().setAttributes(lp);
                }

                break;
            default:
                break;
        }



    }
    @SuppressLint("InflateParams")
    private void initListDirPopupWindw(){
        if(mImageFloders != null){
            // Built each time message 1 arrives.
            mMoreImageListPopup = new MoreImageListPopup(
                    WindowManager.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.65), mImageFloders,
                    LayoutInflater.from(this).inflate(R.layout.select_image_more_popup,null));
            mMoreImageListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow()
                            .getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                }
            });
            //   设置图片文件夹的选择监听
            mMoreImageListPopup.setOnImageDirSelected(this);
        }

    }
    private void loadImage2View(){
        // With no folder found the user is told, yet the grid is still set with just the camera
        // entry.
        if(mImageDir == null){
            Toast.makeText(getApplicationContext(), getString(R.string.account_no_images), Toast.LENGTH_SHORT).show();
        }
        setAdapter();
    }

    /**
     * Lists mImageDir by name suffix, then adds null and reverses, so the camera entry comes
     * first: [a, b, c] becomes [a, b, c, null], then [null, c, b, a]. dirPath stays null when
     * there is no folder.
     */
    private void setAdapter(){

        String dirPath = null;
        if(mImageDir != null){
            String[] allPaths = mImageDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".jpg")
                            || filename.endsWith(".JPG")
                            || filename.endsWith(".png")
                            || filename.endsWith(".PNG")
                            || filename.endsWith(".jpeg")
                            || filename.endsWith(".JPEG")
                            || filename.endsWith(".gif")
                            || filename.endsWith(".GIF");
                }
            });

            if(allPaths != null){
                mImagePathList = new ArrayList<>(Arrays.asList(allPaths));
            } else{
                mImagePathList = new ArrayList<>();
            }
            dirPath = mImageDir.getAbsolutePath();
        }else{
            mImagePathList = new ArrayList<>();
        }
        mImagePathList.add(null); //   添加null作为拍照入口
        Collections.reverse(mImagePathList); //   反转列表，使拍照入口位于首位
        mPicturesAdapter = new GridViewImageAdapter(this,mImagePathList,R.layout.select_image_item,dirPath);
        mPicturesAdapter.setOnImageSelected(this);
        mPicturesView.setAdapter(mPicturesAdapter);
    }

    @Override
    public void onSelectedHandler(ImageListModel imageFloder) {

        // Choosing the shown folder only closes the popup. Otherwise the grid is rebuilt for the
        // new folder, and picks made in other folders stay in mSelectedUris.
        if(mSelectedDir.equals(imageFloder.getDir())){
            mMoreImageListPopup.dismiss();
            return;
        }else{
            mSelectedDir = imageFloder.getDir();
            mImageDir = new File(imageFloder.getDir());
            setAdapter();
            mMoreImageListPopup.dismiss();
        }
    }
    @Override
    public void setSelectedImageCount(){
        int imageCount;
        imageCount = mSelectedUris.size() + addedImageSize;
        String mComplete = getString(R.string.account_complete);
        if(imageCount == 0){
            mCompleteView.setText(mComplete);
        } else{
            mCompleteView.setText(mComplete + "(" + imageCount + ")");
        }
    }

    /**
     * Returns the live list, so changes made by the caller reach this screen.
     */
    public ArrayList<Uri> getSelectImages(){
        return mSelectedUris;
    }
}
