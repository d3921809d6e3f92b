/*
 * Checks what `start` does when camera and microphone access has not been granted. Denying either
 * permission shows an error dialog, and its OK finishes the activity. When a rationale is due, a
 * confirmation appears before any request, and its OK requests both permissions. The `dialog`
 * helper runs the main looper and then reads the dialog of the fragment tagged "dialog".
 */
package TorviTec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;

import com.synonia.manu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * The expected order of the requested permissions, which `assertArrayEquals` checks as well.
     */
    private static final String[] VIDEO = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private static AlertDialog dialog(Session session) {
        // Runs pending fragment transactions so the dialog fragment exists before it is looked up.
        Session.idle(Duration.ZERO);
        return (AlertDialog) ((DialogFragment) session.activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    @Test
    public void refusalShowsTheErrorAndOkClosesTheApp() throws Exception {
        Session session = new Session(false);
        session.start("{}");
        ShadowActivity.PermissionsRequest request = shadowOf(session.activity).getLastRequestedPermission();
        assertArrayEquals(VIDEO, request.requestedPermissions);

        session.activity.onRequestPermissionsResult(request.requestCode, VIDEO,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog error = dialog(session);
        assertEquals(session.activity.getString(R.string.request_permission), shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Session.idle(Duration.ZERO);
        assertTrue(session.activity.isFinishing());
    }

    @Test
    public void rationaleExplainsThenAsksAgain() throws Exception {
        // A rationale is asked for the camera only.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Session session = new Session(false);
        session.start("{}");
        AlertDialog confirmation = dialog(session);
        assertTrue(confirmation.isShowing());
        // Null proves no request went out before the user confirmed.
        assertNull(shadowOf(session.activity).getLastRequestedPermission());
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Session.idle(Duration.ZERO);
        assertArrayEquals(VIDEO, shadowOf(session.activity).getLastRequestedPermission().requestedPermissions);
    }
}
