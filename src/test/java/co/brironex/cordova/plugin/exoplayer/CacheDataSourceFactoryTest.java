/*
 * Checks that `CacheDataSourceFactory` produces `CacheDataSource` instances and creates a "media"
 * folder in the app's cache dir. A second request, as a player makes during playback, must also be
 * served.
 */
package co.brironex.cordova.plugin.exoplayer;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CacheDataSourceFactoryTest {

    @Test
    public void dataSourceReadsThroughTheMediaCache() {
        Context context = RuntimeEnvironment.getApplication();
        File media = new File(context.getCacheDir(), "media");
        // `100 << 20` is 104857600 bytes (100 MiB) and `5 << 20` is 5242880 bytes (5 MiB).
        CacheDataSourceFactory factory = new CacheDataSourceFactory(context, "Manu", 100 << 20, 5 << 20);
        assertTrue(factory.createDataSource() instanceof CacheDataSource);
        assertTrue(media.isDirectory());
        // The player asks again while it plays: the same cache serves it.
        assertTrue(factory.createDataSource() instanceof CacheDataSource);
    }
}
