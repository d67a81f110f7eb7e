/*
 * Wraps Universal Image Loader. Two lazily configured loaders share a cache directory root, and a
 * set of DisplayImageOptions factories differ mainly in placeholder drawables and corner rounding.
 * The getInstance methods initialize a loader on first use, and releaseAllImageLoader destroys and
 * clears both so that the next getter call configures them again. Every option set caches in
 * memory and on disk, honours EXIF orientation and decodes to RGB_565.
 */
package com.lorsato.w.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.global.MainGlobal;

import java.io.File;

public class ImageLoaderUtil {

	private static ImageLoader imageLoader = null;
	private static ImageLoader foreverSaveImageLoader = null;
	
	/**
	 * Each field is nulled after destroy, so the next getInstance or getForeverSaveInstance call
	 * takes the init path again.
	 */
	public static void releaseAllImageLoader(){
		if(imageLoader != null && imageLoader.isInited()){
			imageLoader.destroy();
			imageLoader = null;
		}
		if(foreverSaveImageLoader != null && foreverSaveImageLoader.isInited()){
			foreverSaveImageLoader.destroy();
			foreverSaveImageLoader = null;
		}
	}
	
	/**
	 * Synchronized so that concurrent first callers cannot both see isInited() as false and
	 * initialize twice.
	 */
	public synchronized static ImageLoader getInstance(){
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}

		if (!imageLoader.isInited()) {
			// 4 loader threads below normal priority, and LIFO order so the newest requests load
			// first. There is a 4 MB LRU memory cache and a disk cache under the app cache
			// directory, with file names taken from URL hash codes.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					LorsatoApp.getInstance().getApplicationContext())
					.threadPoolSize(4)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
					.memoryCacheSize(4 * 1024 * 1024)
					.diskCache(new UnlimitedDiscCache(new File(AppCacheDirUtil.getCacheDirPath())))
					.diskCacheSize(100 * 1024 * 1024)
					.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
					.diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).writeDebugLogs()
					.build();
			imageLoader.init(config);
		}
		return imageLoader;
	}
	
	//永久保存的图片，不会主动删除（图片与群聊消息关联）
	public synchronized static ImageLoader getForeverSaveInstance(){
		if (foreverSaveImageLoader == null) {
			foreverSaveImageLoader = ImageLoader.getInstance();
		}

		if (!foreverSaveImageLoader.isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					LorsatoApp.getInstance().getApplicationContext())
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.memoryCache(new UsingFreqLimitedMemoryCache(1024 * 1024))
					.diskCache(new UnlimitedDiscCache(new File(AppCacheDirUtil.getCacheDirPath()+"/forever")))
					.diskCacheSize(10 * 1024 * 1024)
					.defaultDisplayImageOptions(
							DisplayImageOptions.createSimple())
					.diskCacheFileNameGenerator(
							new HashCodeFileNameGenerator()).writeDebugLogs()
					.build();
			foreverSaveImageLoader.init(config);
		}
		return foreverSaveImageLoader;
	}

	/**
	 * 头像的displayimageoptions
	 * @return
	 */
	public static DisplayImageOptions getAvatarDisplayImageOptions(){
		// The photopet drawable stands in for empty or failed URIs, and corners are rounded with
		// radius 10. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha.
		return new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.photopet)
		.displayer(new RoundedBitmapDisplayer(10))
		.showImageOnFail(R.drawable.photopet)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	/**
	 * 群组会谈的头像的displayimageoptions
	 * @return
	 */
	public static DisplayImageOptions getAvatarDisplayImageOptionsForGroupChat(){
		return new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.groupphotopet)
		.displayer(new RoundedBitmapDisplayer(10))
		.showImageOnFail(R.drawable.groupphotopet)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	/** 
	 * 群组会谈的首页的头像displayImageOptioins
	 * @return
	 */
	public static DisplayImageOptions getAvatarDisplayImageOptionsForGroupChatHome(){
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.avatar_group)
				.displayer(new RoundedBitmapDisplayer(10))
				.showImageOnFail(R.drawable.avatar_group)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 群资料的头像的displayimageoptions
	 * @return
	 */
	public static DisplayImageOptions getAvatarDisplayImageOptionsForCollegeGroupsHome(){
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.avatar_collegegroup)
				.displayer(new RoundedBitmapDisplayer(10))
				.showImageOnFail(R.drawable.avatar_collegegroup)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	/**
	 * 带有圆角的普通displayimageoptions
	 * @return
	 */
	public static DisplayImageOptions getNormalDisplayImageOptionsWithRounded(){
		// Unlike the avatar options, this also shows the placeholder while the image loads.
		return new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.picturebg)
		.displayer(new RoundedBitmapDisplayer(10))
		.showImageOnFail(R.drawable.picturebg)
		.showImageOnLoading(R.drawable.picturebg)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	/**
	 * 不带有圆角的普通displayimageoptions
	 * @return
	 */
	public static DisplayImageOptions getNormalDisplayImageOptionsWithoutRounded(){
		return new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.picturebg)
		.showImageOnFail(R.drawable.picturebg)
		.showImageOnLoading(R.drawable.picturebg)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	/**
	 * 不带有圆角的首页各栏目的displayimageoptions，默认图按栏目类型区分
	 * @return
	 */
	public static DisplayImageOptions getNormalDisplayImageOptionsWithoutRoundedForHomeSection(byte _homeSectionType){
		// Each section type sets its own empty and failure drawable. An unmatched type leaves both
		// unset and only gets the shared loading drawable below.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		switch(_homeSectionType){
		case MainGlobal.HOME_TYPE_MEETING:
			builder.showImageForEmptyUri(R.drawable.avatar_meeting);
			builder.showImageOnFail(R.drawable.avatar_meeting);
			break;
		case MainGlobal.HOME_TYPE_POST:
			builder.showImageForEmptyUri(R.drawable.avatar_post);
			builder.showImageOnFail(R.drawable.avatar_post);
			break;
		case MainGlobal.HOME_TYPE_PUBLISHER:
			builder.showImageForEmptyUri(R.drawable.avatar_publisher);
			builder.showImageOnFail(R.drawable.avatar_publisher);
			break;
		case MainGlobal.HOME_TYPE_PUBLIC_GROUP:
			builder.showImageForEmptyUri(R.drawable.avatar_group);
			builder.showImageOnFail(R.drawable.avatar_group);
			break;
		case MainGlobal.HOME_TYPE_PRODUCT:
			builder.showImageForEmptyUri(R.drawable.avatar_product);
			builder.showImageOnFail(R.drawable.avatar_product);
			break;
		case MainGlobal.HOME_TYPE_GROUP:
			builder.showImageForEmptyUri(R.drawable.groupphotopet);
			builder.showImageOnFail(R.drawable.groupphotopet);
			break;
		case MainGlobal.HOME_TYPE_POST_DEFAULT:
			builder.showImageForEmptyUri(R.drawable.default_postimage);
			builder.showImageOnFail(R.drawable.default_postimage);
			break;
		case MainGlobal.LINK_DEFAULT:
			builder.showImageForEmptyUri(R.drawable.avatar_link_default);
			builder.showImageOnFail(R.drawable.avatar_link_default);
			break;
		case MainGlobal.HOME_TYPE_PUBLIC_COLLEGE_GROUP:
			builder.showImageForEmptyUri(R.drawable.avatar_collegegroup);
			builder.showImageOnFail(R.drawable.avatar_collegegroup);
			break;
		default:
			break;
		}
		return builder
		.showImageOnLoading(R.drawable.loading)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	/**
	 * 显示在圆形显示好友的时候的配置项
	 * @return
	 */
	public static DisplayImageOptions getAvatarDisplayImageOptionsForCircleView(){
		// No displayer is set, so the bitmap is shown without the rounded corners used by the
		// other avatar options.
		return new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.photopet)
		.showImageOnFail(R.drawable.photopet)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
}
