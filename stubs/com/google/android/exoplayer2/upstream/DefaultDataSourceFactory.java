// Stand-in for ExoPlayer, which no reachable registry serves: only the members that CacheDataSourceFactory calls.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Makes the data sources of its base factory, for the given context. */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return baseDataSourceFactory.createDataSource();
    }
}
