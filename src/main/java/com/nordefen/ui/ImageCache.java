/*
 * Caches bitmaps in an LRU keyed by URL string, measuring size in kilobytes. The default budget is
 * one eighth of the maximum heap in KB, and getInstance lazily creates one shared cache with that
 * budget.
 */
package com.nordefen.ui;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache extends LruCache<String, Bitmap> {
    // shared singleton instance
    private static ImageCache instance;
    private static final int DEFAULT_CACHE_SIZE =(int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

    public static ImageCache getInstance() {
        if(instance == null) {
            instance = new ImageCache();
        }

        return instance;
    }

    public ImageCache() {
        super(DEFAULT_CACHE_SIZE);
    }

    public ImageCache(int maxSize) {
        super(maxSize);
    }

    public Bitmap getBitmap(String url) {
        return get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    @Override
    protected int sizeOf(String url, Bitmap value) {
        if(value == null) {
            return 0;
        } else {
            // Row bytes times height is the bitmap's pixel memory; dividing by 1024 matches the KB
            // budget, so a bitmap under 1 KB counts as 0.
            return (value.getRowBytes() * value.getHeight()) / 1024;
        }
    }
}
