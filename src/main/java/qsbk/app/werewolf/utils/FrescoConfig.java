/*
 * Builds the Fresco image pipeline config with downsampling on and a main disk cache in the
 * image_cache folder under the app cache directory.
 */
package qsbk.app.werewolf.utils;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * The app's Fresco pipeline: downsampling on, and a disk cache of its own.
 */
public class FrescoConfig {

    /**
     * 40 × 1024 × 1024 = 41,943,040 bytes. The L keeps the product in long.
     */
    private static final long MAX_DISK_CACHE_SIZE = 40L * 1024 * 1024;

    public static ImagePipelineConfig getDefaultImagePipelineConfig(Context context) {
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getCacheDir())
                .setBaseDirectoryName("image_cache")
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .build();
        return ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(diskCacheConfig)
                .build();
    }
}
