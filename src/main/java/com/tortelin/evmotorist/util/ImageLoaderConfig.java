/*
 * Builds one Universal Image Loader configuration, with memory and disk caching on by default, and
 * installs it on the shared ImageLoader. That instance must be initialised this way before it
 * loads images.
 */
package com.tortelin.evmotorist.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * Sets up Universal Image Loader once for the whole app.
 */
public class ImageLoaderConfig {

	/**
	 * Initialises the shared ImageLoader with memory caching and a disk cache in cacheDir
	 * (created when missing).
	 */
	public static void initImageLoader(Context context, String cacheDir) {
		File dir = new File(cacheDir);
		// The directory is created, with any missing parents, before the disk cache is pointed at
		// it.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// Worker threads run at NORM_PRIORITY - 2 = 3. Each image is kept in only one size in
		// memory. The disk cache has no size limit and names its files by the MD5 of the image
		// URI. The newest request is served first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiskCache(dir))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
