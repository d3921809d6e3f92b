/*
 * Drives the camera screen on the main looper's virtual clock. It checks the countdown, the
 * recorder's settings and the hand-over to the review screen, and it checks the defaults when the
 * timer and duration are absent. It also checks that pressing back during the countdown frees the
 * camera and restores the page, and that `AutoFitTextureView` sizes itself to the aspect ratio it
 * is given.
 */
package TorviTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    @Test
    public void countsDownThenRecordsThenShowsTheReview() throws Exception {
        Session session = new Session(true);
        CameraFragment camera = session.start("{timer: 2, duration: 3, filename: 'clip.mp4'}");
        assertTrue(camera.isResumed());
        // The web view (id 100) is out of the hierarchy and invisible while the camera is shown.
        assertNull(session.activity.findViewById(100));
        assertEquals(View.INVISIBLE, session.page.webView.getVisibility());
        assertEquals("2", camera.mCountdown.getText().toString());
        Camera device = camera.mCamera;
        assertTrue(shadowOf(device).isPreviewing());
        // Session's back camera reports 90 and the screen rotation is 0, so (90 − 0 + 360) % 360 =
        // 90.
        assertEquals(90, shadowOf(device).getDisplayOrientation());

        // 2100 ms passes the two one-second ticks of timer 2, so recording has started.
        Session.idle(Duration.ofMillis(2100));
        MediaRecorder recorder = camera.mRecorder;
        String path = new File(session.activity.getFilesDir(), "clip.mp4").getAbsolutePath();
        assertEquals(path, shadowOf(recorder).getOutputPath());
        assertSame(device, shadowOf(recorder).getCamera());
        assertEquals(MediaRecorder.AudioSource.CAMCORDER, shadowOf(recorder).getAudioSource());

        // Three more seconds reach the end of duration 3, so the camera is released and the review
        // fragment shows the same path.
        Session.idle(Duration.ofSeconds(3));
        assertTrue(shadowOf(device).isReleased());
        VideoFragment video = (VideoFragment) session.activity.getFragmentManager().findFragmentByTag("video");
        assertEquals(path, video.getArguments().getString("video_url"));
        assertTrue(video.isResumed());
    }

    @Test
    public void missingTimerAndDurationTakeTheDefaults() throws Exception {
        CameraFragment camera = new Session(true).start("{filename: 'clip.mp4'}");
        // The recorder is absent at 4.9 s and present at 5.1 s, so the timer defaults to 5 s.
        Session.idle(Duration.ofMillis(4900));
        assertNull(camera.mRecorder);
        Session.idle(Duration.ofMillis(200));
        MediaRecorder recorder = camera.mRecorder;
        assertNotNull(recorder);
        // Still recording 29.8 s later and gone 0.2 s after that, so the duration defaults to 30
        // s.
        Session.idle(Duration.ofMillis(29800));
        assertSame(recorder, camera.mRecorder);
        Session.idle(Duration.ofMillis(200));
        assertNull(camera.mRecorder);
    }

    @Test
    public void backDuringTheCountdownFreesTheCameraAndShowsThePage() throws Exception {
        Session session = new Session(true);
        CameraFragment camera = session.start("{timer: 5}");
        Camera device = camera.mCamera;
        session.activity.onBackPressed();
        Session.idle(Duration.ZERO);
        assertTrue(shadowOf(device).isReleased());
        assertNull(session.activity.getFragmentManager().findFragmentByTag("camera"));
        assertSame(session.activity.findViewById(100), session.page.webView);
        assertEquals(View.VISIBLE, session.page.webView.getVisibility());
        // Leaving the camera puts the activity back in portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, session.activity.getRequestedOrientation());
        // Waiting well past the 5 s timer proves the cancelled countdown never records.
        Session.idle(Duration.ofSeconds(10));
        assertNull(camera.mRecorder);
    }

    @Test
    public void previewKeepsTheCameraAspectRatio() {
        AutoFitTextureView view = new AutoFitTextureView(RuntimeEnvironment.getApplication());
        view.setAspectRatio(4, 3);
        // The width is fixed at 1080, so a 4:3 ratio gives a height of 1080 × 3 / 4 = 810, below
        // the 1920 allowed.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        assertEquals(1080, view.getMeasuredWidth());
        assertEquals(810, view.getMeasuredHeight());
        try {
            // A negative size must be rejected with `IllegalArgumentException`.
            view.setAspectRatio(-1, 3);
            throw new AssertionError("a negative size was taken");
        } catch (IllegalArgumentException expected) {
        }
    }
}
