/*
 * Covers the review screen reached through `Session.review`. Cancel deletes the file, fires
 * "retry" and shows the camera again. Restart deletes the file, fires "cancel" and brings the page
 * back, after which back asks nothing. Play hides its button and shows the elapsed time as minutes
 * and seconds. Back while reviewing opens a confirmation dialog before the recording is lost.
 */
package TorviTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.synonia.manu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    @Test
    public void cancelDeletesTheVideoAndShowsTheCameraAgain() throws Exception {
        Session session = new Session(true);
        File video = new File(session.review("videos").mVideoPath);
        assertTrue(video.exists());
        // True answers OK in the dialog that cancel opens.
        session.click(R.id.cancel, true);
        assertFalse(video.exists());
        assertTrue(session.activity.getFragmentManager().findFragmentByTag("camera").isResumed());
        assertTrue(session.page.events().contains("retry"));
    }

    @Test
    public void restartDeletesTheVideoAndShowsThePage() throws Exception {
        Session session = new Session(true);
        File video = new File(session.review("videos").mVideoPath);
        session.click(R.id.restartIcon, true);
        assertFalse(video.exists());
        assertSame(session.page.webView, session.activity.findViewById(100));
        assertEquals(View.VISIBLE, session.page.webView.getVisibility());
        assertTrue(session.page.events().contains("cancel"));

        // Clears earlier dialogs so the next check sees only what the back press opens.
        ShadowAlertDialog.reset();
        session.activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void playShowsTheElapsedTime() throws Exception {
        Session session = new Session(true);
        session.review("videos");
        session.click(R.id.playButton, false);
        assertEquals(View.GONE, session.activity.findViewById(R.id.playButton).getVisibility());
        VideoView player = (VideoView) session.activity.findViewById(R.id.video_player);
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        // A position of 7400 ms shows as "00:07" within 1.1 s of looper time, whole seconds
        // truncated.
        player.seekTo(7400);
        Session.idle(Duration.ofMillis(1100));
        assertEquals("00:07", ((TextView) session.activity.findViewById(R.id.timing)).getText().toString());
    }

    @Test
    public void backOnTheReviewAsksBeforeTheVideoIsLost() throws Exception {
        Session session = new Session(true);
        session.review("videos");
        session.activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The exact French message is what the user sees.
        assertEquals("Votre enregistrement va être perdu", shadowOf(dialog).getMessage().toString());
    }
}
