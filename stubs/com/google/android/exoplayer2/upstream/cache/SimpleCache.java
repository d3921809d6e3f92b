// Stand-in for ExoPlayer, which no reachable registry serves: only the members that CacheDataSourceFactory calls.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** A cache of media data in a folder of its own, which it creates and which no other SimpleCache may use. */
public final class SimpleCache {
    private static final Set<File> foldersInUse = new HashSet<>();

    final File cacheDir;
    final LeastRecentlyUsedCacheEvictor evictor;

    public SimpleCache(File cacheDir, LeastRecentlyUsedCacheEvictor evictor) {
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IllegalStateException("Cannot create the cache folder " + cacheDir);
        }
        synchronized (foldersInUse) {
            if (!foldersInUse.add(cacheDir.getAbsoluteFile())) {
                throw new IllegalStateException("Another SimpleCache uses the folder " + cacheDir);
            }
        }
        this.cacheDir = cacheDir;
        this.evictor = evictor;
    }
}
