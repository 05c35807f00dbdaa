/*
 * Loads images into views asynchronously through one shared instance. It first tries the local
 * file, downloads to that file if needed, and keeps decoded bitmaps in an LRU memory cache
 * measured in bytes. All public load methods call the private loadImage. That method serves cache
 * hits right away. Otherwise loadViews records the latest url asked for each view, and an
 * AsyncTask decodes or downloads in the background. On the main thread, onPostExecute either
 * restarts with a newer url or applies square and rounded processing, shows the bitmap and caches
 * it.
 */
package com.ar.beldelix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.ar.beltavex.App;
import com.net.frame.utils.Http;

import java.util.HashMap;

/**
 * 异步加载网络图片
 * 
 */
public class AsyncLoadImage {

	/**
	 * Default size limit passed to ImageUtils.getBitmap. It is static, so Init overwrites it for
	 * every caller when a context is present.
	 */
	public static int MAX_IMAGESIZE = 1024 * 256;
	private int hardCachedSize; // 硬引用缓存容量
	/**
	 * Capacity is in bytes rather than entries, because sizeOf returns each bitmap's byte count.
	 */
	private LruCache<String, Bitmap> sHardBitmapCache;
	private static AsyncLoadImage instance;
	private HashMap<View, String[]> loadViews = new HashMap<View, String[]>();
	private static Context context;

	private AsyncLoadImage() {
		// 4 × 1024 × 1024 = 4,194,304 bytes. This default lasts only if Init finds no context.
		hardCachedSize = 1024 * 1024 * 4;
		sHardBitmapCache = new LruCache<String, Bitmap>(hardCachedSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Pixel bytes per row times rows. For example, a 100×100 ARGB_8888 bitmap has 400
				// row bytes, which gives 40,000.
				return value.getRowBytes() * value.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
			}
		};
		// When a context is set, Init replaces the cache built just above with a larger one.
		Init();
	}

	public static AsyncLoadImage getInstance(Context context) {
		// The static context is overwritten on every call, even when the instance already exists.
		// Downloads use the latest one.
		AsyncLoadImage.context = context;
		// Init runs only when the instance is first built, so later contexts do not change the
		// sizes.
		if (instance == null)
			instance = new AsyncLoadImage();
		return instance;
	}

	public void Init() {
		if (context != null) {
			// For example, if dipTopx returns 40, the limit becomes 1024 × 40 = 40,960.
			MAX_IMAGESIZE = 1024 * Utils.dipTopx(context, 20);
			// For example, if dipTopx returns 16, the cache holds 16 × 1024 × 1024 = 16,777,216
			// bytes.
			hardCachedSize = 1024 * 1024 * Utils.dipTopx(context, 8);
			sHardBitmapCache = new LruCache<String, Bitmap>(hardCachedSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}

				@Override
				protected void entryRemoved(boolean evicted, String key,
						Bitmap oldValue, Bitmap newValue) {
				}
			};
		}
	}

	public void destroy() {
		// Tasks still running after this find no entry for their view in onPostExecute, so they
		// drop their result.
		loadViews.clear();
		sHardBitmapCache.evictAll();
	}

	/**
	 * 下载图片
	 * 
	 * @param view
	 * @param url
	 *            图片地址
	 * @param filePath
	 *            本地保存路径
	 */
	public void loadImage(final View view, final String url,
			final String filePath) {
		loadImage(view, url, filePath, MAX_IMAGESIZE);
	}

	/**
	 * 下载图片
	 * 
	 * @param view
	 * @param url
	 *            图片地址
	 * @param filePath
	 *            本地保存路径
	 */
	public void loadImage(final View view, final String url,
			final String filePath, int max_imagesize) {
		loadImage(view, url, filePath, max_imagesize, 0, 0, false);
	}

	/**
	 * 下载图片,并做圆角矩形处理
	 * 
	 * @param view
	 * @param url
	 *            图片地址
	 * @param filePath
	 *            本地保存路径
	 */
	public void loadImageRounded(final View view, final String url,
			final String filePath, final int rounded) {
		// The size limit grows with the radius. For example, a rounded value of 10 gives 7,680.
		// The stroke defaults to true.
		loadImage(view, url, filePath, 768 * rounded, rounded, 0, true);
	}

	/**
	 * 下载图片,并做圆角矩形处理
	 * 
	 * @param view
	 * @param url
	 *            图片地址
	 * @param filePath
	 *            本地保存路径
	 */
	public void loadImageRounded(final View view, final String url,
			final String filePath, final int rounded, boolean isShowStroke) {
		loadImage(view, url, filePath, 768 * rounded, rounded, 0, isShowStroke);
	}

	/**
	 * 下载图片,并做方形处理
	 * 
	 * @param view
	 * @param url
	 *            图片地址
	 * @param filePath
	 *            本地保存路径
	 */
	public void loadImageSquare(final View view, final String url,
			final String filePath, final int square) {
		// Passes the square size and a radius of 0, so only square processing applies.
		loadImage(view, url, filePath, 768 * square, 0, square, true);
	}

	/**
	 * 下载图片
	 * 
	 * @param view
	 * @param url
	 *            图片地址
	 * @param filePath
	 *            本地保存路径
	 */
	@SuppressLint("NewApi")
	private void loadImage(final View view, final String url,
			final String filePath, final int max_imagesize,
			final int rounded, final int square, final boolean isShowStroke) {
		// A null url removes the pending entry, so a task still running for this view discards its
		// result.
		if (url == null) {
			loadViews.remove(view);
			return;
		}
		// The key joins url, size limit, radius, square size and stroke, so one url processed in
		// different ways is cached separately.
		final String key = url + String.valueOf(max_imagesize)
				+ String.valueOf(rounded) + String.valueOf(square) + String.valueOf(isShowStroke);
		// A cache hit is applied at once on the calling thread, and no task runs.
		if (getBitmap(key) != null) {
			try {
				// ImageViews get the bitmap as their content. Other views, or an ImageView whose
				// set call throws, fall through to a background drawable.
				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap(getBitmap(key));
					loadViews.remove(view);
					return;
				}
			} catch (Exception e) {

			}
			view.setBackgroundDrawable(new BitmapDrawable(getBitmap(key)));
			loadViews.remove(view);
			return;
		}
		// 该控件已在加载中，只记录最新的地址，加载结束后再处理
		if (loadViews.containsKey(view)) {
			loadViews.put(view, new String[] { url, filePath });
			return;
		}
		// loadViews maps each view to the url and file it should show last; a view appears in it only
		// while a task is running for it.
		loadViews.put(view, new String[] { url, filePath });
		AsyncTask<Object, Object, Boolean> task = new AsyncTask<Object, Object, Boolean>() {
			Bitmap bit;

			@Override
			protected Boolean doInBackground(Object... params) {
				// The local file is tried first. A download happens only when the file is missing
				// or does not decode.
				bit = ImageUtils.getBitmap(filePath, max_imagesize);
				if (bit != null)
					return true;
				// downFile saves to filePath, and the file is decoded again afterwards.
				if (ImageUtils.downFile(context, url, filePath, new Http())) {
					bit = ImageUtils.getBitmap(filePath, max_imagesize);
					if (bit != null)
						return true;
				}
				return false;
			}

			// Runs on the main thread, so it can touch the view and loadViews.
			protected void onPostExecute(Boolean result) {
				if (loadViews.containsKey(view)) {
					// The view was asked for another url while this one loaded, so this bitmap is
					// dropped and the newest request starts with the same size and shape options.
					// For example, if A is requested and then B, A finishes, finds B stored and
					// loads B.
					if (!loadViews.get(view)[0].equals(url)) {
						String[] load = loadViews.get(view);
						loadViews.remove(view);
						loadImage(view, load[0], load[1], max_imagesize,
								rounded, square, isShowStroke);
					} else {
						// The entry is removed before the view is updated, so a new request for
						// this view starts its own task.
						loadViews.remove(view);
						if (result) {
							// Square cropping runs before rounding, so the private method can
							// apply both.
							if (square > 0)
								bit = ImageUtils.getSquareBitmap(bit, square,
										isShowStroke);
							if (rounded > 0)
								bit = ImageUtils.getRoundedCornerBitmap(bit,
										rounded, isShowStroke);
							if (view instanceof ImageView)
								((ImageView) view).setImageBitmap(bit);
							else
								view.setBackgroundDrawable(new BitmapDrawable(
										bit));
							// Bitmaps are cached only when their size limit is below 1024 ×
							// dipTopx(256).
							if (max_imagesize < Utils.dipTopx(App.getInstance(),
									256) * 1024)
								putBitmap(key, bit);
						}
					}
				}
			}
		};
		// From API 11 on, the thread pool lets several loads run in parallel.
		if (Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		else
			task.execute("");
	}
	
	/**
	 * 储存一张图片到内存
	 * 
	 * @param key
	 *            唯一识别键
	 * @param Image
	 *            想要储存的图片
	 * @return 是否储存成功
	 */
	public boolean putBitmap(String key, Bitmap Image) {
		// Returns false and stores nothing for a null bitmap.
		if (Image != null && sHardBitmapCache != null)
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(key, Image);
				return true;
			}
		return false;
	}

	/**
	 * 从内存中获取一张图片
	 * 
	 * @param key
	 *            唯一识别键
	 * @return
	 */
	public Bitmap getBitmap(String key) {
		// Returns null on a cache miss.
		if (sHardBitmapCache != null)
			synchronized (sHardBitmapCache) {
				Bitmap bitmap = sHardBitmapCache.get(key);
				if (bitmap != null)
					return bitmap;
			}
		return null;
	}
}
