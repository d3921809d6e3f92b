/*
 * Runs an Apache FtpServer on the local machine, with a temporary folder as the user's home. Each
 * test records a clip, confirms the review, reports a network to every registered connectivity
 * callback, and waits for the upload task on `AsyncTask`'s serial executor. The checks cover the
 * uploaded bytes and place, the "upload" event, and whether the local file is deleted or kept.
 */
package TorviTec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;

import com.synonia.manu.R;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * The FTP home, deleted after each test, so every test starts with only "videos" in it.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    private FtpServer server;

    /** A real FTP server on this machine, port 21, whose user manu has a home folder holding "videos". */
    @Before
    public void startServer() throws Exception {
        home.newFolder("videos");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // `Session.review` names no port, so the server uses the standard FTP port.
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("manu");
        user.setPassword("secret");
        user.setHomeDirectory(home.getRoot().getPath());
        // Without write permission the server would refuse every upload.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Confirms the review, then the phone reports a network; answers the events once the upload is over. */
    private List<String> confirmAndUpload(Session session) throws Exception {
        // False because confirming opens no dialog.
        session.click(R.id.confirm, false);
        List<String> events = new ArrayList<>(session.page.events());
        assertTrue(events.contains("validate"));
        assertSame(session.page.webView, session.activity.findViewById(100));
        assertEquals(View.VISIBLE, session.page.webView.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Iterates over a copy, so a callback that unregisters itself during `onAvailable` cannot
        // disturb the loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // Upload tasks run one after the other: this one ends after the upload.
        CountDownLatch uploaded = new CountDownLatch(1);
        // `SERIAL_EXECUTOR` runs tasks one at a time in submission order, so this latch counts
        // down only after the upload task queued before it has ended. The wait is bounded at 10
        // seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(uploaded::countDown);
        assertTrue(uploaded.await(10, TimeUnit.SECONDS));
        // Runs what the upload task posted to the main thread before the events are read.
        Session.idle(Duration.ZERO);
        events.addAll(session.page.events());
        return events;
    }

    @Test
    public void confirmUploadsTheVideoOnceANetworkIsUp() throws Exception {
        Session session = new Session(true);
        File video = new File(session.review("videos").mVideoPath);
        assertTrue(confirmAndUpload(session).contains("upload"));
        // The server must hold exactly the bytes Session wrote in place of the recorder's output.
        assertArrayEquals(Session.VIDEO, Files.readAllBytes(new File(home.getRoot(), "videos/clip.mp4").toPath()));
        assertFalse(video.exists());
    }

    @Test
    public void uploadWithoutAFolderGoesToTheHomeFolder() throws Exception {
        Session session = new Session(true);
        // An empty folder option must upload into the home folder itself.
        session.review("");
        assertTrue(confirmAndUpload(session).contains("upload"));
        assertArrayEquals(Session.VIDEO, Files.readAllBytes(new File(home.getRoot(), "clip.mp4").toPath()));
    }

    @Test
    public void failedUploadKeepsTheVideoAndReportsNoUpload() throws Exception {
        Session session = new Session(true);
        // "nowhere" does not exist on the server. The upload must fail, keep the local file and
        // create no folder.
        File video = new File(session.review("nowhere").mVideoPath);
        assertFalse(confirmAndUpload(session).contains("upload"));
        assertTrue(video.exists());
        assertFalse(new File(home.getRoot(), "nowhere").exists());
    }
}
