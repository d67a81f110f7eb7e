/*
 * Shows the signed-in account's name and QR code. The account id goes through
 * QRCodeCipher.encryptLorsatoId, is written as decimal text and is rendered with zxing into a
 * black-and-white bitmap. All of this happens once in initView. Nothing is drawn when Root has no
 * Me, and only the name is skipped when accountInfo is missing.
 */
package com.lorsato.w.activity.me;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.Me;
import com.lorsato.w.R;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.utils.QRCodeCipher;

/**
 * 我的二维码: the code holds the decimal text of QRCodeCipher.encryptLorsatoId(accountId), which
 * ScanViewActivity decodes with QRCodeCipher.decryptLorsatoId.
 */
public class QRCodeViewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Width and height in pixels requested from the encoder for the square code.
	 */
	private static final int QR_SIZE = 480;
	private ImageView mBackView;
	private ImageView mQRCodeView;
	private TextView mNameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_view_activity);
		initView();
		setListener();
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mQRCodeView = (ImageView) findViewById(R.id.iv_qrcode);
		mNameView = (TextView) findViewById(R.id.tv_name);
		Me me = LorsatoApp.getInstance(this).getRoot().getMe();
		if (me != null) {
			if (me.accountInfo != null) {
				mNameView.setText(me.accountInfo.getName());
			}
			// If encoding fails, createQRCode returns null and the image view is left without a
			// bitmap.
			mQRCodeView.setImageBitmap(createQRCode(getQRCodeText(me.accountId)));
		}
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
	}

	private static String getQRCodeText(long _accountId) {
		return Long.toString(QRCodeCipher.encryptLorsatoId(_accountId));
	}

	private static Bitmap createQRCode(String _text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(_text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
			// The size is read back from the matrix rather than assumed to be QR_SIZE, so the
			// pixel array always matches what the encoder produced.
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major fill, where set modules are black and the rest white. With width
					// 480, the module at x = 3, y = 2 goes to index 2*480+3 = 963.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
