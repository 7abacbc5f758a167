/*
 * Caches bitmaps by URL through soft references, so the garbage collector may reclaim them when
 * memory runs low. Each reference remembers its key and is registered with one shared queue, and
 * cleanCache drains that queue to drop map entries whose bitmaps were collected. put and clear
 * drain it first, and a single instance is created on first use.
 */
package com.talrilio.util.image;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * 图片内存缓存
 */
public class ImageMemoryCacheBackup {
    private static ImageMemoryCacheBackup memoryCache = null;

    private ImageMemoryCacheBackup(){
    }

    private Hashtable<String, BitmapSoftRef> hashRefs = new Hashtable<String, ImageMemoryCacheBackup.BitmapSoftRef>();

    private ReferenceQueue<Bitmap> queue = new ReferenceQueue<Bitmap>();

    public static ImageMemoryCacheBackup getInstance() {
        if (memoryCache == null) {
            memoryCache = new ImageMemoryCacheBackup();
        }
        return memoryCache;
    }

    /**
     * 从缓存中获取图片
     */
    public Bitmap get(String url) {
        Bitmap bitmap = null;
        // The null check avoids the NullPointerException Hashtable throws for a null key.
        if (url != null && hashRefs.containsKey(url)) {
            BitmapSoftRef ref = hashRefs.get(url);
            // Null if the collector has already cleared this bitmap.
            bitmap = ref.get();
        }
        return bitmap;
    }

    /**
     * 添加图片到缓存
     */
    public void put(String url, Bitmap bitmap) {
        cleanCache();
        hashRefs.put(url, new BitmapSoftRef(bitmap, queue, url));
    }

    /**
     * 清除缓存的开销由jvm决定
     */
    public void clear() {
        cleanCache();
        hashRefs.clear();
        System.gc();
        System.runFinalization();
    }

    /**
     * 清除GC回收的软引用(Entry)
     */
    private void cleanCache() {
        BitmapSoftRef ref = null;
        while ((ref = (BitmapSoftRef) queue.poll()) != null) {
            synchronized (hashRefs) {
                // Identity check: if put has since replaced the entry for this key, the stale
                // queued reference must not remove the newer one.
                if (hashRefs.get(ref.key) == ref) {
                    hashRefs.remove(ref.key);
                }
            }
        }
    }

    /**
     * 重写SoftReference，记录缓存时的KEY, 便于GC后移除Hashtable的Entry
     */
    private class BitmapSoftRef extends SoftReference<Bitmap> {
        private String key;

        public BitmapSoftRef(Bitmap bmp, ReferenceQueue<? super Bitmap> q, String key) {
            super(bmp, q);
            this.key = key;
        }
    }

    public void remove(String key) {
        if (hashRefs.containsKey(key)) {
            hashRefs.remove(key);
        }
    }
}
