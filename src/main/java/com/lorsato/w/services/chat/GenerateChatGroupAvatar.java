/*
 * Builds a group avatar from member avatars on a background thread. run starts a chain that
 * fetches, one member at a time, each avatar with a version above 1, where every load callback
 * triggers the next fetch, and it polls isLoaded every 100 ms until the chain ends. It then loads
 * every member bitmap synchronously, using the avatar_group drawable as a fallback, merges the
 * bitmaps into a 200x200 image and saves it as a JPEG in the group's cache file. Finally it posts
 * the group id to the Handler, which passes it to IGenerateChatGroupAvatarHandler.completeHandler.
 */
package com.lorsato.w.services.chat;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.AccountAvatarInfoModel;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AvatarBitmapUtil;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 生成群组头像类，根据各个成员的头像信息生成群组头像
 */
public class GenerateChatGroupAvatar extends Thread
{
	private final String TAG = "GenerateChatGroupAvatar";
	
	private ArrayList<AccountAvatarInfoModel> membersInfo = new ArrayList<AccountAvatarInfoModel>(0);
	private IGenerateChatGroupAvatarHandler generateHandler;
	private long chatGroupId; 
		
	
	private final int DISPLAY_WIDTH = 50;		//合成群头像小图的尺寸
	private final int DISPLAY_HEIGHT = 50;	
	private Bitmap[] bitmaps;
	private int loadIndex = 0;
	private boolean isLoaded = false;
	
	/**
	 * The Handler binds to the looper of the thread that creates this object, so completeHandler
	 * runs on that thread rather than on this worker.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			if (generateHandler != null)
			{
				// msg.obj holds chatGroupId boxed as a Long.
				generateHandler.completeHandler((Long) msg.obj);
			}
		}
	};
	
	/**
	 * The order of the member list sets the order of the bitmaps passed to the merge.
	 */
	public GenerateChatGroupAvatar(long _chatGroupId, 
			ArrayList<AccountAvatarInfoModel> _membersInfo, IGenerateChatGroupAvatarHandler _handler)
	{
		chatGroupId = _chatGroupId;
		membersInfo = _membersInfo;
		generateHandler = _handler;
	}
	public void run()
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// Fetches continue from the load callbacks, so this call can return before they finish;
		// that is why run waits on isLoaded.
		loadNextAccountAvatar();
		
		//等到所有图像下载完毕
		while(!isLoaded)
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		//如果有新图片，先下载，然后都需要读出所有的图片
		readAllLoadedAvatar();
		//合成bitmap数组成一个bitmap
		compoundBitmaps();
		
		Message msg = Message.obtain();
		msg.obj = chatGroupId;
		handler.sendMessage(msg);
	}
	
	private void loadNextAccountAvatar()
	{
		// Members that are null or have a version of 1 or less are skipped by recursing. For
		// example, versions [1, 3, 1]: index 0 is skipped, index 1 is fetched, its callback skips
		// index 2, and index 3 reaches the end and sets isLoaded.
		if(loadIndex<membersInfo.size())
		{
			AccountAvatarInfoModel memberInfo = membersInfo.get(loadIndex);
			if(memberInfo!=null)
			{
				final int avatarVersion=memberInfo.getAvatarVersion();
				if(avatarVersion>1)
				{
					String avatarUri = AvatarUtil.getSmallSizeAccountAvatarUrl(memberInfo.getAccountId(), avatarVersion);
					// The index moves forward before the load starts, so the callback continues
					// with the next member.
					loadIndex++;
					loadAccountAvatar(avatarUri);
				}
				else
				{
					loadIndex++;
					loadNextAccountAvatar();
				}
			}
			else
			{
				loadIndex++;
				loadNextAccountAvatar();
			}
		}
		else
		{
			isLoaded=true;
		}
	}
	
	private void loadAccountAvatar(String _avatarUri)
	{
		ImageLoaderUtil.getInstance().loadImage(_avatarUri, new ImageLoadingListener()
		{
			@Override
			public void onLoadingCancelled(String _imgUri, View _v) 
			{
				Log.w(TAG, "cancell loading avatar");
			}
			@Override
			public void onLoadingComplete(String _imgUri, View _v, Bitmap _bitmap) 
			{
				Log.i(TAG, "load complete avatar");
				// A failed load also continues the chain, and that member falls back to the
				// default drawable when the bitmaps are read.
				loadNextAccountAvatar();
			}
			@Override
			public void onLoadingFailed(String _imgUri, View _v, FailReason _failReason) 
			{
				Log.w(TAG, "load failed avatar");
				loadNextAccountAvatar();
			}
			@Override
			public void onLoadingStarted(String _imgUri, View _v) 
			{
				Log.i(TAG, "start load avatar");
			}
		});
	}
	
	/**
	 * 读取所有已经下载成功的头像
	 */
	private void readAllLoadedAvatar()
	{
		if(LorsatoApp.getInstance() != null)
		{
			// There is one slot per member, in list order, and each slot ends up non-null.
			bitmaps = new Bitmap[membersInfo.size()];
			for(int i=0;i<membersInfo.size();i++)
			{
				AccountAvatarInfoModel memberInfo = membersInfo.get(i);
				Bitmap bitmap = null;
				int avatarVersion=1;
				if(memberInfo!=null)
					avatarVersion=memberInfo.getAvatarVersion();
				
				if(avatarVersion==1)
				{
					bitmap=BitmapFactory.decodeResource(
							LorsatoApp.getInstance().getResources(), R.drawable.avatar_group);
					
				}
				else
				{
					String avatarUri = AvatarUtil.getSmallSizeAccountAvatarUrl(memberInfo.getAccountId(), avatarVersion);
					ImageSize imageSize = new ImageSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
					// Each avatar is loaded synchronously at 50x50 through the
					// getForeverSaveInstance loader.
					bitmap = ImageLoaderUtil.getForeverSaveInstance().loadImageSync(avatarUri, imageSize);
				}
				
				if(bitmap!=null)
				{
					bitmaps[i]=bitmap;
				}
				else
				{
					//读取默认的表示群组的图标
					bitmaps[i]=BitmapFactory.decodeResource(
							LorsatoApp.getInstance().getResources(), R.drawable.avatar_group);
				}
			}
		}
	}
	
	//合成bitmaps成为新的bitmap并保存图片
	private void compoundBitmaps()
	{
		Bitmap generateAvatarBmp= AvatarBitmapUtil.getCompoundBitmap(bitmaps,200,200);
		try
		{
			// 先创建文件夹
			File fileFolder = new File(AppCacheDirUtil.getChatGroupAvatarDirPath());
			if(!fileFolder.exists())
			{
				fileFolder.mkdirs();
			}
			
			// Any existing file is deleted and recreated, so the new avatar replaces the old one.
			File avatarFile = new File(AppCacheDirUtil.getChatGroupAvatarFilePath(chatGroupId));
			//如果文件存在便删除
			if(avatarFile.exists())
			{
				avatarFile.delete();
			}

			// 保存合成的头像
			avatarFile.createNewFile();        
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(avatarFile));
			generateAvatarBmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		}
		catch(Exception _e)
		{
			// Errors are only printed, and run still posts the completion message afterwards.
			_e.printStackTrace();
		}
	}
}
