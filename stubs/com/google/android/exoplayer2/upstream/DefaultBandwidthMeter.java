// Stand-in for ExoPlayer, which no reachable registry serves: only the members that CacheDataSourceFactory calls.
package com.google.android.exoplayer2.upstream;

/** Shared by the data sources that a player reads through; it measures nothing here. */
public final class DefaultBandwidthMeter {
}
