// Stand-in for ExoPlayer, which no reachable registry serves: only the members that CacheDataSourceFactory calls.
package com.google.android.exoplayer2.upstream;

/** A source of media data. */
public interface DataSource {

    /** Makes data sources. */
    interface Factory {
        DataSource createDataSource();
    }
}
