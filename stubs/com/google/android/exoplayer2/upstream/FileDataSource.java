// Stand-in for ExoPlayer, which no reachable registry serves: only the members that CacheDataSourceFactory calls.
package com.google.android.exoplayer2.upstream;

/** Reads local files. */
public final class FileDataSource implements DataSource {
}
