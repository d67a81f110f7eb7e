/*
 * Lets the user pick an image through the system content picker and reads a QR code from it with
 * zxing. The QR text is parsed as a decimal long and passed through QRCodeCipher.decryptLorsatoId
 * to get an account id. A positive id is handed on according to the scan_type read in onCreate. In
 * every other case the failure text is shown: no image, no code, non-numeric text, or an id of
 * zero or less. Decoding runs on the main thread inside onActivityResult.
 */
package com.lorsato.w.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorsato.w.R;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.utils.QRCodeCipher;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：读取QRCodeViewActivity显示的账号二维码，用QRCodeCipher解出账号id。
 * scan_type 1（MemberSearchActivity）打开该账号的资料页；scan_type 2（MeetingCheckInActivity）
 * 把account_id交回调用者。
 * 相机是设备：这里用一张二维码的图片（用户选取）代替相机的画面，用zxing解码。
 */
public class ScanViewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code checked in onActivityResult, so results from any other request are never
	 * decoded.
	 */
	private static final int PICK_IMAGE = 1;
	private static final int MAX_SIDE = 1600;// 解码前把大图缩到这个边长以内

	private ImageView mBackView;
	private Button mPickView;
	private TextView mFailView;
	private byte scanType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_view_activity);
		// When the caller passes no scan_type, the member-profile path is used.
		scanType = getIntent().getByteExtra("scan_type", ChatGlobal.SCAN_FOR_MEMBER_VIEW);
		initView();
		setListener();
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mPickView = (Button) findViewById(R.id.bt_pick);
		mFailView = (TextView) findViewById(R.id.tv_scan_fail);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mPickView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_pick:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a Uri, changes nothing, and the failure text stays
		// hidden.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String text = decode(data.getData());
			long accountId = 0;
			if (text != null) {
				try {
					// trim removes surrounding whitespace before parsing. Text that is not a
					// decimal long lands in the catch and leaves the id at 0, which counts as a
					// failure below.
					accountId = QRCodeCipher.decryptLorsatoId(Long.parseLong(text.trim()));
				} catch (NumberFormatException e) {
					accountId = 0;
				}
			}
			if (accountId > 0) {
				handOn(accountId);
			} else {
				mFailView.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 把扫出的账号交给调用者 */
	private void handOn(long accountId) {
		// For check-in, the id goes back through setResult before onBackPressed finishes, so the
		// caller receives it in its own onActivityResult. Any other scan type opens the member
		// page and closes this screen.
		if (scanType == ChatGlobal.SCAN_FOR_MEETING_CHECK_IN) {
			Intent data = new Intent();
			data.putExtra("account_id", accountId);
			setResult(RESULT_OK, data);
			onBackPressed();
		} else {
			Intent intent = new Intent(this, MemberViewActivity.class);
			intent.putExtra("account_id", accountId);
			startActivity(intent);
			finish();
		}
	}

	/** 读出图片中二维码的文字，没有二维码时返回null */
	private String decode(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass only fills outWidth and outHeight and allocates no pixels. That
			// stream is then spent, so a second one is opened for the real decode.
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int sample = 1;
			// sample doubles until the longer side fits MAX_SIDE. For a 4000x3000 image: 4000/1 >
			// 1600, then 4000/2 = 2000 > 1600, then 4000/4 = 1000 fits, so sample is 4 and about
			// 1000x750 is decoded.
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			// decodeStream returns null when the data is not an image it can read.
			if (bitmap == null) {
				return null;
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			// Copies the ARGB pixels row by row (stride = width) into the array that
			// RGBLuminanceSource takes.
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			// TRY_HARDER makes zxing spend more time looking for a code in the image.
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(binaryBitmap, hints).getText();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
