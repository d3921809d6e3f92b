// Stand-in for ExoPlayer, which no reachable registry serves: only the members that CacheDataSourceFactory calls.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/** A cache of media data in a folder of its own, which it creates. */
public final class SimpleCache {
    final File cacheDir;
    final LeastRecentlyUsedCacheEvictor evictor;

    public SimpleCache(File cacheDir, LeastRecentlyUsedCacheEvictor evictor) {
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IllegalStateException("Cannot create the cache folder " + cacheDir);
        }
        this.cacheDir = cacheDir;
        this.evictor = evictor;
    }
}
