package TorviTec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import com.synonia.manu.AppTest;
import com.synonia.manu.MainActivity;
import com.synonia.manu.WebPage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** A recording session started from the web page, as the app joins it, on a phone with one back camera. */
final class Session {
    static final byte[] VIDEO = "not really a video".getBytes();

    final MainActivity activity;
    final WebPage page;

    Session(boolean granted) throws Exception {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication())
                    .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        activity = AppTest.launch(false).get();
        page = new WebPage(activity);
        page.exec("TorviTec", "setupCallbacks", "[]");
    }

    /** Calls start with these options; the camera's preview surface then becomes available. */
    CameraFragment start(String options) throws Exception {
        page.exec("TorviTec", "start", "[" + options + "]");
        idle(Duration.ZERO);
        CameraFragment camera = (CameraFragment) activity.getFragmentManager().findFragmentByTag("camera");
        camera.mTextureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        return camera;
    }

    /** Records through the camera screen, writing the bytes the recorder would, and answers the review screen. */
    VideoFragment review(String folder) throws Exception {
        CameraFragment camera = start("{timer: 1, duration: 1, filename: 'clip.mp4', ftp: {url: '127.0.0.1', "
                + "user: 'manu', password: 'secret', folder: '" + folder + "'}}");
        idle(Duration.ofMillis(1100));
        Files.write(Paths.get(shadowOf(camera.mRecorder).getOutputPath()), VIDEO);
        idle(Duration.ofSeconds(1));
        page.events();
        return (VideoFragment) activity.getFragmentManager().findFragmentByTag("video");
    }

    /** Clicks the review screen's button, and OK in the dialog that it opens if any. */
    void click(int id, boolean confirmDialog) {
        activity.findViewById(id).performClick();
        if (confirmDialog) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        idle(Duration.ZERO);
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
