package com.ar.beldelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.net.frame.utils.Http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * Width of the white border drawn when stroke is asked for, in pixels.
	 */
	private static final int STROKE_WIDTH = 2;

	/**
	 * Decodes the file at path, sampled down so that width * height stays within maxPixels; null
	 * when the file is missing or cannot be decoded.
	 */
	public static Bitmap getBitmap(String path, int maxPixels) {
		// A missing path or a directory gives null before any decoding.
		if (path == null || !new File(path).isFile())
			return null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// An undecodable file leaves the size at −1.
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return null;
			// For example, a 4000×3000 image with maxPixels 1,000,000 is 12M pixels at sample 1,
			// 3M at 2 and 750k at 4, so it gets 4.
			options.inSampleSize = sampleSize(options.outWidth,
					options.outHeight, maxPixels);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * As getBitmap, for a content or file Uri.
	 */
	public static Bitmap getBitmapUri(Context context, Uri uri, int maxPixels) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return null;
			options.inSampleSize = sampleSize(options.outWidth,
					options.outHeight, maxPixels);
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The smallest power of two that brings width * height within maxPixels.
	 */
	private static int sampleSize(int width, int height, int maxPixels) {
		int sample = 1;
		// The long product keeps huge images from overflowing int. The loop also stops when a side
		// reaches 1, so a very thin image can stay above maxPixels.
		while ((long) (width / sample) * (height / sample) > maxPixels
				&& width / sample > 1 && height / sample > 1)
			sample *= 2;
		return sample;
	}

	/**
	 * Saves the bitmap as a JPEG at path, lowering the quality until the file holds at most
	 * maxBytes; false when the bitmap is null, cannot be made that small or cannot be written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path, int maxBytes) {
		if (bitmap == null)
			return false;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, data);
		// Tries the qualities 100, 90, … 0, which is at most 11 compressions.
		while (data.size() > maxBytes && quality > 0) {
			quality -= 10;
			data.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, data);
		}
		// When even quality 0 is too big, nothing is written and any old file at path stays.
		if (data.size() > maxBytes)
			return false;
		FileOutputStream out = null;
		try {
			File file = new File(path);
			// If the folders cannot be made, this shows up as an IOException when the file is
			// opened.
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			data.writeTo(out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Downloads url into the file at path through http; true when the whole reply was written. The
	 * reply goes to a side file first, so a broken download never leaves a partial image at path.
	 */
	public static boolean downFile(Context context, String url, String path,
			Http http) {
		final File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		final File part = new File(path + ".part");
		// The flag is held in an array because the callback can only capture final locals. It is
		// read right after get returns, so the callback must have run by then.
		final boolean[] written = { false };
		http.get(context, url, "", null, null, new Http.OnDealConnection() {

			@Override
			public void dealConnection(InputStream inputStream) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(part);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = inputStream.read(buffer)) != -1)
						out.write(buffer, 0, len);
					written[0] = true;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							// A close that fails may have lost buffered bytes, so the download
							// counts as failed.
							written[0] = false;
						}
					}
				}
			}
		});
		// Both the copy and http's own error state must be good.
		if (written[0] && !http.isError()) {
			// The old file is deleted first because renameTo does not replace an existing file on
			// every platform.
			file.delete();
			return part.renameTo(file);
		}
		// On failure only the side file is removed, and any earlier file at path is kept.
		part.delete();
		return false;
	}

	/**
	 * The centre square of the bitmap scaled to size x size, with a white border when stroke is
	 * true.
	 */
	public static Bitmap getSquareBitmap(Bitmap bitmap, int size, boolean stroke) {
		if (bitmap == null)
			return null;
		// For example, a 400×300 bitmap gives side 300, left 50 and top 0.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// FILTER_BITMAP_FLAG smooths the scaling from side to size.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side),
				new Rect(0, 0, size, size), paint);
		if (stroke) {
			Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(Color.WHITE);
			strokePaint.setStrokeWidth(STROKE_WIDTH);
			// A stroke is centred on its path, so it is inset by half its width to keep all 2 px
			// inside the bitmap.
			canvas.drawRect(STROKE_WIDTH / 2f, STROKE_WIDTH / 2f, size
					- STROKE_WIDTH / 2f, size - STROKE_WIDTH / 2f, strokePaint);
		}
		return output;
	}

	/**
	 * The bitmap with its corners rounded to radius pixels, with a white border when stroke is
	 * true.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius,
			boolean stroke) {
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, width, height);
		// Clears to fully transparent so the corners outside the mask stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		// The black round rect only serves as a mask. SRC_IN then keeps the bitmap's pixels where
		// the mask was drawn.
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		if (stroke) {
			Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(Color.WHITE);
			strokePaint.setStrokeWidth(STROKE_WIDTH);
			RectF inner = new RectF(STROKE_WIDTH / 2f, STROKE_WIDTH / 2f, width
					- STROKE_WIDTH / 2f, height - STROKE_WIDTH / 2f);
			canvas.drawRoundRect(inner, radius, radius, strokePaint);
		}
		return output;
	}
}
