/*
 * Configures Glide before it builds its instance. The memory cache and bitmap pool are sized at
 * 1.2 times Glide's computed defaults, and images are cached on disk in a folder under the
 * external cache directory.
 */
package com.belrilix.raltafen.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

public class GlideCacheModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultPoolSize = calculator.getBitmapPoolSize();

        // The cast truncates, so a default of 10,000,000 bytes becomes 12,000,000.
        int customMemoryCacheSize = (int) (defaultMemoryCacheSize * 1.2);
        int customPoolSize = (int) (defaultPoolSize * 1.2);

        builder.setDecodeFormat(DecodeFormat.DEFAULT);
        // The disk cache is capped at 250 × 1024 × 1024 = 262,144,000 bytes.
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, "imagecache", 250 * 1024 * 1024));
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customPoolSize));
    }

    /**
     * No custom components are registered.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {

    }

}
