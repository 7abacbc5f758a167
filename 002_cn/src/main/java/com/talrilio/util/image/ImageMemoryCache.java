/*
 * Keeps decoded bitmaps in memory by URL in one lazily created shared instance, using an LRU cache
 * whose budget is one eighth of the maximum heap; entries are weighed by pixel bytes, so the least
 * recently used bitmaps are evicted once the total passes that budget.
 */
package com.talrilio.util.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.talrilio.util.log.DebugLog;

/**
 * 图片内存缓存
 */
public class ImageMemoryCache {
    private static final String TAG = "ImageMemoryCache";
    private static ImageMemoryCache memoryCache = null;

    private LruCache<String, Bitmap> mLruCache;

    private ImageMemoryCache(){
        // 获取应用程序最大可用内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // For a 64 MB heap limit this gives 67108864 / 8 = 8388608 bytes.
        int mCacheSize = maxMemory / 8;
        DebugLog.d(TAG, "ImageMemoryCache mCacheSize = " + mCacheSize, true);
        // 给LruCache分配1/8
        mLruCache = new LruCache<String, Bitmap>(mCacheSize){
            // 必须重写此方法，来测量Bitmap的大小
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Weight is in bytes to match the budget: a 100x100 ARGB_8888 bitmap has 400-byte
                // rows, so 400 * 100 = 40000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static ImageMemoryCache getInstance() {
        if (memoryCache == null) {
            memoryCache = new ImageMemoryCache();
        }
        return memoryCache;
    }

    /**
     * 从缓存中获取图片
     */
    public Bitmap get(String url) {
        return mLruCache.get(url);
    }

    /**
     * 添加图片到缓存
     */
    public void put(String url, Bitmap bitmap) {
        if (bitmap != null) {
            // An existing entry for the URL is kept, not replaced; this lookup also marks it as
            // recently used.
            if (mLruCache.get(url) == null) {
                mLruCache.put(url, bitmap);
            }
        }
    }

    /**
     * 清除缓存的开销由jvm决定
     */
    public void clear() {
        // Removes all entries from mLruCache, then asks the JVM to collect.
        mLruCache.evictAll();
        System.gc();
        System.runFinalization();
    }

}
