/*
 * Binds a list to a BllXmlPull data object, caches decoded item images in memory, and can download
 * missing item images to local files. Subclasses override getItemImgUrl and getItemImgLocalPath;
 * the URL is the memory-cache key and the path is the disk location. loadImage and
 * loadImageReversal collect the items whose file is missing and hand them to an ImageSaverY, which
 * calls notifyDataSetChanged on each load. getBitmap(int) then serves from memory or decodes the
 * local file into the cache. stopLoadImg stops the latest saver and can delete every item's file.
 */
package com.net.frame.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.widget.BaseAdapter;

import com.ar.beldelix.ImageUtils;
import com.net.frame.bll.BllXmlPull;
import com.net.frame.utils.ImageSaverY;

import java.io.File;

/**
 * @param <E>
 */
public abstract class GyAdapter<E extends BllXmlPull> extends BaseAdapter {

    protected Context mContext;

    /**
     * Bitmaps keyed by item image URL, shared by both getBitmap overloads and putBitmap; the
     * access in putBitmap and getBitmap(Integer) synchronizes on this object.
     */
    private LruCache<String, Bitmap> imageCache;

    public E mBll;

    /**
     * 1572864 is 1536 × 1024, about 1.5 MiB, compared against sizeOf totals, which count bytes.
     */
    private final int hardCachedSize = 1572864;
    /**
     * Holds only the saver from the latest loadImageToFile call that found missing files, so
     * stopLoadImg can stop only that one.
     */
    private ImageSaverY mImgSaver;
    /**
     * When false, cacheImage, loadImage and loadImageReversal return at once, so getBitmap(int)
     * can only return bitmaps already put into memory.
     */
    private boolean mIsImgToFileCache = false;
    /**
     * When true, stopLoadImg deletes the local image file of every current item.
     */
    private boolean mIsImgDeleteAfter = false;

    /**
     * putBitmap且标志是否是图片缓存
     * 
     * @param index
     * @param bm
     * @return
     */
    public boolean putBitmap(Integer index, Bitmap bm) {
        // A null bitmap, such as a failed decode, returns false; a null URL stores nothing yet
        // still returns true.
        if (bm == null || imageCache == null)
            return false;
        synchronized (imageCache) {
            String url = getItemImgUrl(index);
            if (url != null)
                imageCache.put(url, bm);
        }
        return true;
    }

    /**
     * Reached only with an Integer argument; an int argument selects the overload that also loads
     * from disk.
     */
    public Bitmap getBitmap(Integer index) {
        if (imageCache == null)
            return null;
        synchronized (imageCache) {
            String url = getItemImgUrl(index);
            if (url != null) {
                Bitmap bm = imageCache.get(url);
                if (bm != null)
                    return bm;
            }
        }
        return null;
    }

    public GyAdapter(Context c, E bll, boolean isCacheImg, boolean deleteAfter) {
        this.mContext = c;
        this.mBll = bll;
        this.mIsImgToFileCache = isCacheImg;
        this.mIsImgDeleteAfter = deleteAfter;
        imageCache = new LruCache<String, Bitmap>(hardCachedSize) {

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            }

            @Override
            public int sizeOf(String key, Bitmap value) {
                // Bytes per row times rows, e.g. a 100×100 ARGB_8888 bitmap counts 400 × 100 =
                // 40000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public GyAdapter(Context c, E bll) {
        this(c, bll, false, false);
    }

    public abstract void clearBll();

    public abstract void addBll(E bll);

    /**
     * False when there is no data or no page info; GyTask uses this to hide the load-more footer.
     */
    public boolean hasNextPage() {
        if (this.mBll != null && mBll.Page != null) {
            return mBll.Page.getIsnextpage();
        }
        return false;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not a data item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public E getBll() {
        return mBll;
    }

    /**
     * 根据当前索引返回图片的URL
     * 
     * @param index
     * @return
     */
    public String getItemImgUrl(int index) {
        // Default null means the item has no image, so it is never cached in memory or queued for
        // download.
        return null;
    }

    /**
     * 取得图片的本地路径
     * 
     * @param index
     * @return
     */
    public String getItemImgLocalPath(int index) {
        // Default null means the item has no local file, so cacheImage, loadImageToFile and
        // stopLoadImg skip it.
        return null;
    }

    public Object getData() {
        return null;
    }

    /**
     * 从内存缓存取图片，没有时从本地文件加载
     * 
     * @return
     */
    public Bitmap getBitmap(int index) {
        String key = getItemImgUrl(index);
        if (key == null) {
            return null;
        }
        Bitmap bmp = null;
        if (imageCache.get(key) != null) {
            bmp = imageCache.get(key);
        } else {
            // On a miss cacheImage tries the local file; if it cannot decode one, the second
            // lookup yields null and this returns null.
            cacheImage(index);
            bmp = imageCache.get(key);
        }
        return bmp;
    }
    /**
     * 默认返回null不采用图片缩放
     * @return
     */
    public int[] getImageScaleDrawing (){
        // Any non-null array switches cacheImage from plain decodeFile to ImageUtils; the array
        // contents are not read here.
        return null;
    }

    private void cacheImage(int index) {
        if (!mIsImgToFileCache) {
            return;
        }
        String path = getItemImgLocalPath(index);
        if (path == null) {
            return;
        }
        File imgFile = new File(path);
        Bitmap bp = null;
        if (imgFile.exists()) {
            // Files that exist but are empty are not decoded.
            if (imgFile.length() > 0) {
                if(getImageScaleDrawing() == null){
                    bp = BitmapFactory.decodeFile(path);
                    putBitmap(index, bp);
                }else{
                    bp = ImageUtils.getBitmap(path, 10 * 1024 * 4);
                    putBitmap(index, bp);
                }
                bp = null;
            }
        }
        bp = null;
    }

    /**
     * 加载图片
     * 
     * @param start
     * @param end
     */
    public void loadImage(final int start, final int end) {
        if (!mIsImgToFileCache) {
            return;
        }
        loadImageToFile(start, end, false);
    }

    /**
     * 加载图片
     * 
     * @param start
     * @param end
     */
    public void loadImageReversal(final int start, final int end) {
        if (!mIsImgToFileCache) {
            return;
        }
        loadImageToFile(start, end, true);
    }

    /**
     * 停止时,取消下载，且先删除本地路径，可通过getItemImgLocalPath(index)取得
     */
    public void stopLoadImg() {
        if (mImgSaver != null) {
            mImgSaver.stop();
        }
        if (this.mIsImgDeleteAfter) {// 清除分类图片
            final int count = getCount();
            // Walks every current item from last to first, skipping items without a path.
            for (int i = count - 1; i >= 0; i--) {
                String path = getItemImgLocalPath(i);
                if (path != null) {
                    new File(path).delete();
                }
            }
        }
    }

    public boolean isImgToFileCache() {
        return mIsImgToFileCache;
    }

    private void loadImageToFile(final int start, final int end,
            boolean isReversal) {
        // Needs a non-empty range within the current count, end exclusive; start=0 and
        // end=getCount() covers every item. Any other range does nothing.
        if (getCount() >= end && end > start) {

            final int length = end - start;
            String[] urlList = new String[length];
            String[] pathList = new String[length];
            int count = 0;
            if (isReversal) {
                for (int i = 0; i < length; i++) {
                    // Items are stored back to front: start=2, end=5 gives length 3, so position 2
                    // fills slot 2 and position 4 fills slot 0.
                    final int slot = length - i - 1;
                    final int position = start + i;
                    pathList[slot] = getItemImgLocalPath(position);
                    // Only items with a path whose file is missing get a URL; other slots keep a
                    // null URL, and count tallies just the downloads.
                    if (pathList[slot] != null) {
                        File f = new File(pathList[slot]);
                        if (!f.exists()) {
                            urlList[slot] = getItemImgUrl(position);
                            count++;
                        }
                    }
                    if (pathList[i] != null) {
                        new File(pathList[i]).exists();
                    }
                }
            } else {
                for (int i = 0; i < length; i++) {
                    final int position = start + i;
                    pathList[i] = getItemImgLocalPath(position);
                    // Same rule as the reversed branch, with slots in item order.
                    if (pathList[i] != null) {
                        File f = new File(pathList[i]);
                        if (!f.exists()) {
                            urlList[i] = getItemImgUrl(position);
                            count++;
                        }
                    }
                    if (pathList[i] != null) {
                        new File(pathList[i]).exists();
                    }
                }
            }
            // Nothing to download, so no saver is created and mImgSaver keeps its previous value.
            if (count <= 0) {
                return;
            }

            mImgSaver = new ImageSaverY(mContext, urlList, pathList);
            mImgSaver.setOnLoadedListener(new ImageSaverY.LoadedListener() {

                @Override
                public void call(int code, String info, String url,
                        boolean isRealLoadPath) {
                    // Each callback refreshes the list, so rows can pick up newly written files
                    // through getBitmap(int).
                    notifyDataSetChanged();
                }
            });
            mImgSaver.start();
        }
    }

    public void setImgToFileCache(boolean isImgToFileCache) {
        this.mIsImgToFileCache = isImgToFileCache;
    }

}
