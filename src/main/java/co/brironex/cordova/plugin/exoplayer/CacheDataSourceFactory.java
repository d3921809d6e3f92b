/*
 * Supplies ExoPlayer with data sources that read media through an on-disk cache kept in the app's
 * cache folder under "media". The constructor builds one bandwidth meter and shares it between the
 * HTTP factory and the default factory, which together fetch uncached bytes. createDataSource
 * builds the single SimpleCache on its first call and then wraps each new upstream source in a
 * CacheDataSource that serves cached data from files and writes new data through a CacheDataSink.
 */
package co.brironex.cordova.plugin.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

class CacheDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DefaultDataSourceFactory defaultDatasourceFactory;
    private final long maxFileSize;
    private final long maxCacheSize;
    private SimpleCache downloadCache;

    CacheDataSourceFactory(Context context, String useragent, long maxCacheSize, long maxFileSize) {
        super();
        this.context = context;
        this.maxCacheSize = maxCacheSize;
        this.maxFileSize = maxFileSize;
        // The same meter goes to both factories, so HTTP reads and other reads feed one bandwidth
        // estimate.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(useragent, bandwidthMeter);
        defaultDatasourceFactory = new DefaultDataSourceFactory(this.context, bandwidthMeter, httpDataSourceFactory);
    }

    @Override
    public DataSource createDataSource() {
        // One cache for every data source: a folder takes a single SimpleCache.
        if (downloadCache == null) {
            // Once the total cached bytes pass maxCacheSize, the least recently read spans are
            // deleted first.
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(maxCacheSize);
            downloadCache = new SimpleCache(new File(context.getCacheDir(), "media"), evictor);
        }
        // BLOCK_ON_CACHE makes a reader wait while another holds a span instead of bypassing the
        // cache. IGNORE_CACHE_ON_ERROR switches to the upstream source after a cache read error.
        // The sink writes cache files of at most maxFileSize bytes each.
        return new CacheDataSource(downloadCache, defaultDatasourceFactory.createDataSource(),
                new FileDataSource(), new CacheDataSink(downloadCache, maxFileSize),
                CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }
}
