/*
 * Builds the displayed bitmap from three parts: a source image scaled to the mask's size, cut by
 * the mask's alpha, with a frame drawn on top. The mask and frame must be set before the image;
 * setImageRes and setImageBmp check this, and dealwithMask redraws only when all three bitmaps
 * exist. Each setter recycles the bitmap it replaces before decoding the new one. Out-of-memory
 * errors are caught and answered with a garbage collection request instead of being thrown.
 */
package com.tortelin.evmotorist.view_components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tortelin.evmotorist.R;

public class MaskImageView extends ImageView {
	/**
	 * Resource ids of the last loaded parts; the attribute constructor reads into same-named
	 * locals, and these fields are set by the setters.
	 */
	int imageId = 0, maskId = 0, frameId = 0;
	Bitmap bmpMask, bmpFrame, bmpImage, bmpOut;
	Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public MaskImageView(Context context) {
		super(context);
	}

	/**
	 * Mask and frame must be loaded before the image, because setImageRes requires both.
	 */
	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.MaskImageView, 0, 0);
		int maskId = typedArray.getResourceId(R.styleable.MaskImageView_maskSrc, 0);
		int frameId = typedArray.getResourceId(R.styleable.MaskImageView_frameSrc, 0);
		int imageId = typedArray.getResourceId(R.styleable.MaskImageView_imageSrc, 0);
		setMaskRes(maskId);
		setFrameRes(frameId);
		setImageRes(imageId);
		dealwithMask();
		typedArray.recycle();
	}

	public MaskImageView(Context context, AttributeSet attrs,
			Bitmap.Config bitmapConfig) {
		this(context, attrs);
		this.bitmapConfig = bitmapConfig;
		// Rendered again, as the first render used the default config.
		setImageRes(imageId);
	}

	public void setMaskRes(int res_id) {
		try {
			if (bmpMask != null) {
				bmpMask.recycle();
				// Not kept if the new decode fails.
				bmpMask = null;
				System.gc();
			}
			maskId = res_id;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			// Only the mask's alpha matters for the DST_IN step, so an alpha-only config is
			// enough.
			options.inPreferredConfig = Bitmap.Config.ALPHA_8; // 8位
			options.inDither = false;// 抖动

			bmpMask = BitmapFactory.decodeResource(getResources(), maskId,
					options);
		} catch (OutOfMemoryError err) {
			System.gc();
		}
	}

	public void setFrameRes(int res_id) {
		try {
			if (bmpFrame != null) {
				bmpFrame.recycle();
				// Not kept if the new decode fails.
				bmpFrame = null;
				System.gc();
			}
			frameId = res_id;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inDither = false;// 抖动

			bmpFrame = BitmapFactory.decodeResource(getResources(), frameId,
					options);
		} catch (OutOfMemoryError err) {
			System.gc();
		}
	}

	public void setImageRes(int res_id) {
		try {
			// This exception is not caught by the OutOfMemoryError handler, so it leaves the
			// method before dealwithMask runs.
			if (bmpMask == null || bmpFrame == null) {
				throw new IllegalArgumentException(
						"Mask and Frame should be assigned first.");
			}
			int w = bmpMask.getWidth(), h = bmpMask.getHeight();
			imageId = res_id;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.outWidth = w;
			options.outHeight = h;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inPreferredConfig = bitmapConfig;
			if (bmpImage != null) {
				bmpImage.recycle();
				// Not kept if the new decode fails.
				bmpImage = null;
				System.gc();
			}
			// Decoded with the options above and scaled to the mask's size, so the whole image
			// lies inside the mask's bounds.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), imageId, options);
			bmpImage = bmp == null ? null : Bitmap.createScaledBitmap(bmp, w, h, true);
		} catch (OutOfMemoryError err) {
			System.gc();
		}
		dealwithMask();
	}

	public void setImageBmp(Bitmap bmp) {
		setImageBmp(bmp, true);
	}
	public void setBitmapConfig(Bitmap.Config config){
		bitmapConfig=config;
	}

	public void setImageBmp(Bitmap bmp, boolean recycle_bmp) {
		try {
			if (bmpMask == null || bmpFrame == null) {
				throw new IllegalArgumentException(
						"Mask and Frame should be assigned first.");
			}
			int w = bmpMask.getWidth(), h = bmpMask.getHeight();
			// A bitmap that already matches the mask size is kept as is and never recycled here;
			// only in the scaled case is the original freed, and only when recycle_bmp is set.
			if (bmp.getWidth() == w && bmp.getHeight() == h) {
				bmpImage = bmp;
			} else {
				bmpImage = Bitmap.createScaledBitmap(bmp, w, h, true);
				if (recycle_bmp) {
					bmp.recycle();
				}
			}
		} catch (OutOfMemoryError err) {
			System.gc();
		} catch (Throwable fuck) { }
		dealwithMask();
	}

	private void dealwithMask() {
		try {
			if (bmpImage == null || bmpMask == null || bmpFrame == null) {
				return;
			}
			// The output takes the mask's dimensions; image and mask share this size, so drawing
			// both at 0,0 lines them up.
			int w = bmpMask.getWidth(), h = bmpMask.getHeight();
			bmpOut = Bitmap.createBitmap(w, h, bitmapConfig);
			if (bmpOut == null) {
				return;
			}

			Canvas mCanvas = new Canvas(bmpOut);
			Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// DST_IN keeps the drawn image only where the mask has alpha, scaled by it: an opaque
			// image pixel under a mask alpha of 128 ends near alpha 128, and under alpha 0 it
			// vanishes.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			mCanvas.drawBitmap(bmpImage, 0, 0, null);
			mCanvas.drawBitmap(bmpMask, 0, 0, mPaint);
			// With the xfermode cleared, the frame is drawn with normal source-over blending on
			// top of the masked image.
			mPaint.setXfermode(null);
			mCanvas.drawBitmap(bmpFrame, 0, 0, mPaint);
			setImageBitmap(bmpOut);

			// CENTER shows bmpOut at its own pixel size, centered, without scaling.
			setScaleType(ScaleType.CENTER);
		} catch (OutOfMemoryError err) {
			System.gc();
		}
	}

	public void cleanImageBmp() {
		bmpImage.recycle();
	}
}
