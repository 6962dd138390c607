package com.tortelin.evmotorist.util;

import android.graphics.Bitmap;

/**
 * Image helpers.
 */
public class ImageUtil {

	/**
	 * Receives a loaded bitmap together with the path it was loaded from.
	 */
	public interface ImageCallback {
		/**
		 * imagePath tells a shared callback which image arrived.
		 */
		void loadImage(Bitmap bitmap, String imagePath);
	}
}
