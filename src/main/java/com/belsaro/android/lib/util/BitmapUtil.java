package com.belsaro.android.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap scaling and sampled decoding.
 */
public class BitmapUtil {

	/** Scale mode: fit inside the given box, keeping the aspect ratio */
	public static final int SCALE_FIT = 1;

	/**
	 * Scales src to the box dstWidth x dstHeight. With SCALE_FIT the aspect ratio is kept and the
	 * result fits inside the box; any other mode stretches to the box exactly.
	 */
	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, int scaleMode) {
		int w = dstWidth;
		int h = dstHeight;
		if (scaleMode == SCALE_FIT) {
			float ratio = Math.min((float) dstWidth / src.getWidth(), (float) dstHeight / src.getHeight());
			w = Math.max(1, Math.round(src.getWidth() * ratio));
			h = Math.max(1, Math.round(src.getHeight() * ratio));
		}
		return Bitmap.createScaledBitmap(src, w, h, true);
	}

	/**
	 * Resizes src to newWidth x newHeight; a size of 0 is computed from the other one keeping the
	 * aspect ratio.
	 */
	public static Bitmap resizeBitmap(Bitmap src, int newWidth, int newHeight) {
		int w = newWidth;
		int h = newHeight;
		if (w <= 0) {
			w = Math.max(1, Math.round((float) src.getWidth() * h / src.getHeight()));
		}
		if (h <= 0) {
			h = Math.max(1, Math.round((float) src.getHeight() * w / src.getWidth()));
		}
		return Bitmap.createScaledBitmap(src, w, h, true);
	}

	/**
	 * Decodes the image file at path, subsampled by a power of two so that it is not much
	 * larger than reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
