/*
 * Decodes Android bitmaps from byte arrays, files and resources, and reads image dimensions
 * without decoding pixels. Each decode method passes null options unless decodeForQuality asks for
 * ARGB_8888. The size readers use bounds-only decoding, and the isImage checks build on them by
 * treating a positive width and height as an image. Calls keep no shared state.
 */
package com.ixbevo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtil {
	public static Bitmap decodeData(byte[] data, boolean decodeForQuality) {
		Bitmap ret = null;
		if (data != null) {
			BitmapFactory.Options options = null;
			if (decodeForQuality) {
				options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			}
			// ret stays null both for null input and for bytes BitmapFactory cannot decode, so
			// callers must null-check either way.
			ret = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		return ret;
	}
	
	/**
	 * This method is a replacement of BitmapFactory#decodeFile.
	 * It uses a file stream to fetch the image and use it to decode the bitmap.
	 * @param file Image file
	 * @param decodeForQuality Decode with ARGB_8888
	 * @return The decoded bitmap, or null on failure
	 */
	public static Bitmap decodeImage(File file, boolean decodeForQuality) {
		Bitmap ret = null;
		if (file != null && file.isFile()) {
			BitmapFactory.Options options = null;
			if (decodeForQuality) {
				options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			}
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
			    // Decoding from a stream rather than by path lets any open or decode exception be
			    // logged here, so the caller just sees null; the finally block closes the stream
			    // on both paths.
			    ret = BitmapFactory.decodeStream(fis, null, options);
			} catch(Exception e) {
				Log.e("HKEJ", "Failed to decode image", e);
			} finally {
				try {
					if (fis != null) {
						fis .close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	public static Bitmap decodeResource(int resId, boolean decodeForQuality) {
		BitmapFactory.Options options = null;
		if (decodeForQuality) {
			options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		return BitmapFactory.decodeResource(AndroidUtils.getResources(), resId, options);
	}

	public static Point getImageSize(byte[] data) {
		Point ret = null;
		// An empty array returns null before BitmapFactory is called.
		if (data != null && data.length != 0) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// With inJustDecodeBounds the decode only fills outWidth and outHeight and allocates
			// no pixels, so its return value is ignored.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opt);
			// For undecodable input the out fields are not positive, so ret stays null; a 640x480
			// header yields Point(640, 480).
			if (opt.outWidth > 0 && opt.outHeight > 0) {
				ret = new Point(opt.outWidth, opt.outHeight);
			}
		}
		return ret;
	}
	
	public static Point getImageSize(File file) {
		Point ret = null;
		if (file != null && file.isFile()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				BitmapFactory.decodeStream(fis, null, opt);
				if (opt.outWidth > 0 && opt.outHeight > 0) {
					ret = new Point(opt.outWidth, opt.outHeight);
				}
			} catch (Exception e) {
				Log.w("HKEJ", "!!! Failed to decode image", e);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						Log.w("HKEJ", "!!! Failed to close image file", e);
					}
				}				
			}
		}
		return ret;
	}

	public static Point getImageSize(String imgPath) {
		// A null or zero-length path returns null without touching the file system.
		if (imgPath != null && imgPath.length() != 0) {
			return getImageSize(new File(imgPath));
		}
		return null;
	}

	public static boolean isImage(byte[] data) {
		Point imgSize = getImageSize(data);
		// getImageSize only returns points with positive sides, so this check is true exactly when
		// the size could be read.
		return imgSize != null && imgSize.x > 0 && imgSize.y > 0;
	}

	public static boolean isImage(File file) {
		Point imgSize = getImageSize(file);
		return imgSize != null && imgSize.x > 0 && imgSize.y > 0;
	}

	public static boolean isImage(String imgPath) {
		Point imgSize = getImageSize(imgPath);
		return imgSize != null && imgSize.x > 0 && imgSize.y > 0;
	}
}
