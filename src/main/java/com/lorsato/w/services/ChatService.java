package com.lorsato.w.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.model.AccountAvatarInfoModel;
import com.lorsato.w.model.ChatGroupMemberInfoModel;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageRotateUtil;
import com.lorsato.w.utils.StringUtils;
import com.lorsato.w.utils.Validator;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;

public class ChatService {
	
	public static String getItemTitle(long _groupId) {
		return StringUtils.join(ChatGroupMemberDao.getGroupFront5Names(_groupId), ",");
	}

	public static String getChatGroupViewTile(long _groupId) { 
		// Only members who are not blocked are counted, e.g. "<chat_group>(3)".
		int count = ChatGroupMemberDao.getGroupMembersIdsExcludedBlock(_groupId).length;
		return LorsatoApp.getInstance().getString(R.string.chat_group)+"("+count+")";
	}

	/**
	 * Null or empty input gives an empty list, never null.
	 */
	public static ArrayList<AccountAvatarInfoModel> getMemberAccountAvatarInfoModel(ArrayList<ChatGroupMemberInfoModel> _infos) {
		ArrayList<AccountAvatarInfoModel> avatarInfos = new ArrayList<AccountAvatarInfoModel>();
		if (_infos != null && _infos.size() > 0) {
			for (ChatGroupMemberInfoModel chatGroupMemberInfoModel : _infos) {
				avatarInfos.add(new AccountAvatarInfoModel(chatGroupMemberInfoModel.getAccountId(),
						chatGroupMemberInfoModel.getAvatarVersion()));
			}

		}
		return avatarInfos;
	}


	public static void sendChatGroupSyncMsgList(final byte _type,
			final long _groupId, final long _serverChatMsgId) {
		IPDUStatusHandler handler = new IPDUStatusHandler() {
			@Override
			public void onDidSendSuccess() {
				Intent _intent = new Intent("action_sync_not_timeout");
				_intent.putExtra("toGroupId", _groupId);
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(_intent);
			}

			@Override
			public void onDidSendFailed() {
				Intent _intent = new Intent("action_sync_timeout");
				_intent.putExtra("toGroupId", _groupId);
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(_intent);
			}
		};
		LorsatoApp.getInstance().getRoot().getC2SCtrl().chatSyncMsgList(handler, _type, _groupId, _serverChatMsgId);
	}
	
	/**
	 * fromAccountId in the broadcasts is the logged-in account, not the _accountId argument.
	 */
	public static void sendChatPrivateSyncMsgList(final byte _type,
			final long _accountId, final long _toAccountId, final long _serverChatMsgId) {
		IPDUStatusHandler handler = new IPDUStatusHandler() {
			@Override
			public void onDidSendSuccess() {
				Intent _intent = new Intent("action_sync_private_not_timeout");
				_intent.putExtra("fromAccountId", LorsatoApp.getInstance().getRoot().getMe().accountId);
				_intent.putExtra("toAccountId", _toAccountId);
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(_intent);
			}

			@Override
			public void onDidSendFailed() {
				Intent _intent = new Intent("action_sync_private_timeout");
				_intent.putExtra("fromAccountId", LorsatoApp.getInstance().getRoot().getMe().accountId);
				_intent.putExtra("toAccountId", _toAccountId);
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(_intent);
			}
		};
		LorsatoApp.getInstance().getRoot().getC2SCtrl().chatPrivateSyncMsgList(handler, _type, _accountId, _toAccountId, _serverChatMsgId);
	}
	
	/**
	 * Returns {height, width}, swapped when the picture is rotated by an odd multiple of 90°. Only
	 * the bounds are decoded; no pixels are loaded.
	 */
	public static int[] getImgSizeByUri(Uri _uri) {
		BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(_uri.getPath(), op);
        int wRatio = (int) (op.outWidth / 1000.0F);
        int hRatio = (int) (op.outHeight / 1000.0F);
        if (wRatio > 1 || hRatio > 1) {
            if (wRatio > hRatio) {
                op.inSampleSize = wRatio;
            } else {
                op.inSampleSize = hRatio;
            }
        }
        float imgHeight, imgWidth;
        int rotatedDgree = ImageRotateUtil.readPictureDegree(_uri.getPath());
    	// 90° or 270° gives an odd multiple and swaps the sides; 0° or 180° keeps them.
    	int multiple = rotatedDgree / 90;
        if (multiple % 2 == 0) {
        	imgHeight = op.outHeight;
	        imgWidth = op.outWidth;
        } else {
        	imgHeight = op.outWidth;
	        imgWidth = op.outHeight;
        }
		return new int[] { (int)imgHeight, (int)imgWidth };
	}

	/**
	 * Returns {height, width} for the on-screen bubble. The box is 7/20 of the screen width by 4/5
	 * of its height, e.g. 1080 × 1920 gives 378 × 1536, or 200 × 200 when screen sizes are
	 * unknown.
	 */
	public static int[] changeEntityImgSize(Context _context, int _currentWidth, int _currentHeight) {
		int screenW = Common.getScreenWidth(_context);
		int screenH = Common.getScreenHeight(_context);
		float maxImgSizeW = 200.0F;
		float maxImgSizeH = 200.0F;
		if (screenW > 0) {
			maxImgSizeW = screenW*7/20;
		}
		if (screenH > 0) {
			maxImgSizeH = screenH*4/5;
		}
		
		int[] params = new int[2];
		float imgWidth = _currentWidth;
		float imgHeight = _currentHeight;
		
		// When both sides are under 100, the image is scaled up so its longer side is 100. For
		// example, a width of 50 and height of 80 becomes 62 × 100.
		if (imgHeight < 100.0F && imgWidth < 100.0F) {
			if (imgHeight > imgWidth) {
				imgHeight = 100.0F;
				float scale = imgHeight / _currentHeight;
				imgWidth = _currentWidth * scale;
			} else {
				imgWidth = 100.0F;
				float scale = imgWidth / _currentWidth;
				imgHeight = _currentHeight * scale;
			}
		} else if (imgHeight > maxImgSizeH || imgWidth > maxImgSizeW) {
			// The side that overflows the box more is clamped. For example, width 1000 and height
			// 800 in a 378 × 1536 box gives width 378 and height 302.
			if (maxImgSizeH / maxImgSizeW > imgHeight / imgWidth) {
				imgWidth = maxImgSizeW;
	            float scale = imgWidth / _currentWidth;
	            imgHeight = _currentHeight * scale;
			} else {
				imgHeight = maxImgSizeH;
	            float scale = imgHeight / _currentHeight;
	            imgWidth = _currentWidth * scale;
			}
		}
		params[0] = (int)imgHeight;
		params[1] = (int) imgWidth;
		return params;
	}
	
	/**
	 * Output layout: one byte with the header length, then "height,width" as UTF-8, then the image
	 * as JPEG at quality 70. For example, "1536,2048" gives a first byte of 9. Returns null on any
	 * failure.
	 */
	public static byte[] getChatImgFormatBytes(String _filePath){
		byte[] fileBytes = null;
		try { 
			BitmapFactory.Options op = new BitmapFactory.Options();
	        op.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(_filePath, op);
	        // Rounded here, so a 1500 px side gives a sample size of 2; getImgSizeByUri truncates
	        // instead.
	        int wRatio = Math.round(op.outWidth / 1000.0F);
	        int hRatio = Math.round(op.outHeight / 1000.0F);
	        if (wRatio > 1 || hRatio > 1) {
	            if (wRatio > hRatio) {
	                op.inSampleSize = wRatio;
	            } else {
	                op.inSampleSize = hRatio;
	            }
	        }
	        // After this full decode, outWidth and outHeight hold the sampled bitmap's size, which
	        // is what the header records.
	        op.inJustDecodeBounds = false;
	        Bitmap bmp = BitmapFactory.decodeFile(_filePath, op);
	        float imgHeight, imgWidth;
	        int rotatedDgree = ImageRotateUtil.readPictureDegree(_filePath);
        	int multiple = rotatedDgree / 90;
	        if (multiple % 2 == 0) {
	        	imgHeight = op.outHeight;
		        imgWidth = op.outWidth;
	        } else {
	        	imgHeight = op.outWidth;
		        imgWidth = op.outHeight;
	        }
	        if (rotatedDgree != 0) {
		        Matrix imgMtx = new Matrix();
		        imgMtx.postRotate(rotatedDgree);
		        bmp = Bitmap.createBitmap(bmp, 0, 0, op.outWidth, op.outHeight, imgMtx,  true);
	        }
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
			byte[] buffer = baos.toByteArray();
			//image header
			byte[] headerBytes = ((int)imgHeight+","+(int)imgWidth).getBytes("UTF-8");
			byte[] headerTotalBytes = new byte[headerBytes.length + 1];
			headerTotalBytes[0] = (byte) headerBytes.length;
			for (int i = 0; i < headerBytes.length; i++) {
				headerTotalBytes[i + 1] = headerBytes[i];
			}
			//if the buffer is null, then read the image bytes from the file directly
			if (buffer == null) {
				FileInputStream fin = new FileInputStream(_filePath);
				buffer = new byte[fin.available()];
				fin.read(buffer);
				fin.close();
			}
			int fileLength = 0;
			if (buffer != null) {
		    	 fileLength = buffer.length;
			}
			fileBytes = new byte[headerTotalBytes.length + fileLength];
			System.arraycopy(headerTotalBytes, 0, fileBytes, 0, headerTotalBytes.length);
			System.arraycopy(buffer, 0, fileBytes, headerTotalBytes.length, buffer.length);
			Thread.sleep(100);
		} catch (Exception _e) {
			_e.printStackTrace();
			fileBytes = null;
		}
		return fileBytes;
	}
	
	/**
	 * Bubble width grows by 3 for every 5 seconds, e.g. 0 s gives 103, 12 s gives 109 and 60 s
	 * gives 139.
	 */
	public static int getChatAudioWidth(int _duration) {
		return (_duration/5+1)*3 + 100;
	}
	
	/**
	 * Shows the title in the text view, with a lucky money icon in front of it when a bonus is set.
	 */
	public static void addImgToTxtView(Context _context, TextView _txtView, long _bonus, String _title) {
		if (_bonus > 0) {
			Bitmap bmp = BitmapFactory.decodeResource(_context.getResources(), R.drawable.luckymoney_small);
    		ImageSpan imgSpan = new ImageSpan(_context, bmp);  
    		SpannableStringBuilder spanString = new SpannableStringBuilder("icon");  
    		if (!Validator.isEmpty(_title) ) {
	    		spanString.append(_title);  
    		}
    		// The span covers exactly the four placeholder characters of "icon", so the
    		// placeholder text and this end index must change together.
    		spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		_txtView.setText(spanString);
    		if (bmp.isRecycled()) {
    			bmp.recycle();
    		}
		} else if (!Validator.isEmpty(_title) ) {
    		_txtView.setText(_title);
    	}
	}
}
