/*
 * Cordova plugin that swaps the app's web view for a native camera screen and then a video review
 * screen, sending events back to JavaScript. setupCallbacks stores a long-lived callback that fire
 * uses for every event string. start reads the options into a config Bundle with defaults, checks
 * camera and audio permissions, sets a FrameLayout as content view and shows CameraFragment in it.
 * displayVideo replaces that fragment with VideoFragment in the same container, and back restores
 * the web view. setupCallbacks must run before anything calls fire, since fire sends through the
 * stored callback.
 */
package TorviTec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TorviTec_2 extends CordovaPlugin implements ActivityCompat.OnRequestPermissionsResultCallback
{

    private static final String TAG = "TorviTec";
    /**
     * Set by setupCallbacks and kept open, so fire can send several results through the same
     * JavaScript callback.
     */
    private CallbackContext mCallbackContext;
    private View webView;
    private FrameLayout mContainer;
    private int mContainerId;
    /**
     * One Bundle given as arguments to both fragments; displayVideo adds video_url to it before
     * handing it to VideoFragment.
     */
    private Bundle mConfig;

    // Default config
    private HashMap<String, Object> mDefaults = new HashMap<String, Object>()
    {{
        put("timer", 5);
        put("duration", 30);
        put("filename", "");
        put("ftp_url", "");
        put("ftp_user", "");
        put("ftp_password", "");
        put("ftp_folder", "");
    }};

    private static String[] VIDEO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final String FRAGMENT_DIALOG = "dialog";
    /**
     * Request code that onRequestPermissionsResult matches to tell this plugin's camera and audio
     * request apart from others.
     */
    private static int REQUEST_VIDEO_PERMISSIONS = 1;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Only start and setupCallbacks are handled; returning false for any other action lets
        // Cordova report it to JavaScript as an invalid action.
        if (action.equals("start")) {
            start(args.getJSONObject(0), callbackContext);
            return true;
        } else if (action.equals("setupCallbacks")) {
            setupCallbacks(callbackContext);
            return true;
        }
        return false;
    }

    private void start(final JSONObject options, CallbackContext callbackContext) {
        mConfig = new Bundle();

        JSONObject ftp;
        try {
            // A missing or non-object ftp entry becomes an empty object, so each FTP field then
            // goes through getString's fallback.
            ftp = options.getJSONObject("ftp");
        } catch (JSONException e) {
            ftp = new JSONObject();
        }

        mConfig.putInt("timer", getInt(options, "timer"));
        mConfig.putInt("duration", getInt(options, "duration"));
        mConfig.putString("filename", getString(options, "filename"));
        // The FTP fields are read with the keys url, user, password and folder, which are not in
        // mDefaults, so an absent field is stored as null rather than an empty string.
        mConfig.putString("ftp_url", getString(ftp, "url"));
        mConfig.putString("ftp_user", getString(ftp, "user"));
        mConfig.putString("ftp_password", getString(ftp, "password"));
        mConfig.putString("ftp_folder", getString(ftp, "folder"));

        mContainer = new FrameLayout(cordova.getActivity().getApplicationContext());
        // Resolves the container id by resource name at runtime; displayCamera and displayVideo
        // replace fragments into the view with this id.
        mContainerId = this.getIdentifier("id", "camera_frame_layout");
        mContainer.setId(mContainerId);

        // Looks up the view with id 100 in the window; it is hidden while the native screens are
        // shown and made visible again by back.
        webView = cordova.getActivity().getWindow().findViewById(100);

        // The permission request is asynchronous, so the screen switch below goes ahead without
        // waiting for the user's answer.
        if (!hasPermissionsGranted(VIDEO_PERMISSIONS)) {
            requestVideoPermissions();
        }

        // The visibility change and the content-view swap are posted to the UI thread, because
        // Cordova does not call execute on it.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.INVISIBLE);
                mContainer.setFocusableInTouchMode(true);
                mContainer.requestFocus();
                cordova.getActivity().setContentView(mContainer);

                displayCamera();
            }
        });
        // NO_RESULT with keepCallback false closes the start call's callback with neither success
        // nor error; later events travel through the callback stored by setupCallbacks.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        pluginResult.setKeepCallback(false); // Clear the plugin call callback
        callbackContext.sendPluginResult(pluginResult);

    }

    private void setupCallbacks(CallbackContext callbackContext) {
        mCallbackContext = callbackContext;
        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        pluginResult.setKeepCallback(true); // Keep callback
        callbackContext.sendPluginResult(pluginResult);
    }

    public void fire(String state) {
        // Every event clears the keep-screen-on flag set by displayCamera. keepCallback true
        // leaves the JavaScript callback open for the next event.
        sleep_again();
        PluginResult result = new PluginResult(PluginResult.Status.OK, state);
        result.setKeepCallback(true);
        mCallbackContext.sendPluginResult(result);
    }

    public void displayCamera() {
        // The screen stays on while the camera is shown, until the next fire clears the flag.
        keep_awake();
        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(mConfig);
        fragment.setCordova(this);
        // The tag camera is what displayVideo uses to find this fragment again.
        cordova
            .getActivity()
            .getFragmentManager()
            .beginTransaction()
            .replace(mContainerId, fragment, "camera")
            .commit();
    }

    public void displayVideo(String videoURL) {
        mConfig.putString("video_url", videoURL);
        // Requires a fragment tagged camera, placed by displayCamera. Its onDestroy is called
        // directly before the replace below removes it from the container.
        cordova
            .getActivity()
            .getFragmentManager()
            .findFragmentByTag("camera")
            .onDestroy();
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(mConfig);
        fragment.setCordova(this);
        cordova
            .getActivity()
            .getFragmentManager()
            .beginTransaction()
            .replace(mContainerId, fragment, "video")
            .commit();
    }

    private View getView() {
        try {
            // Calls a getView method on the found view by reflection when its class has one; any
            // failure, including no such method, returns the view itself.
            return (View) webView.getClass().getMethod("getView").invoke(webView);
        } catch (Exception e) {
            return webView;
        }
    }

    public void keep_awake() {
        cordova.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void sleep_again() {
        cordova.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void back() {
        // Locks the activity to portrait, puts the found view back as content, shows it, and fires
        // cancel, which also clears keep-screen-on.
        cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        cordova.getActivity().setContentView(this.getView());
        webView.setVisibility(View.VISIBLE);
        this.fire("cancel");
    }

    /**
     * Returns the option as an int, or on a missing or non-numeric key the mDefaults value
     * unboxed. A key absent from mDefaults cannot be unboxed, so callers pass only timer and
     * duration.
     */
    public int getInt(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return (int) mDefaults.get(key);
        }
    }

    /**
     * Uses the same fallback as getInt, but a key missing from mDefaults simply yields null.
     */
    public String getString(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return (String) mDefaults.get(key);
        }
    }

    /**
     * Callers pass type first, while Resources.getIdentifier takes name first. The lookup returns
     * 0 when the app package has no resource of that name and type.
     */
    public int getIdentifier(String type, String name) {
        return cordova
            .getActivity()
            .getResources()
            .getIdentifier(name, type, cordova.getActivity().getPackageName());
    }

    /* #### #### #### #### */
    /* #### PERMISSION #### */
    /* #### #### #### #### */

    private boolean hasPermissionsGranted(String[] permissions) {
        // Stops at the first permission not granted; an empty array counts as all granted.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(cordova.getActivity(), permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    private void requestVideoPermissions() {
        if (shouldShowRequestPermissionRationale(VIDEO_PERMISSIONS)) {
            new ConfirmationDialog().show(cordova.getActivity().getFragmentManager(), FRAGMENT_DIALOG);
        } else {
            ActivityCompat.requestPermissions(cordova.getActivity(), VIDEO_PERMISSIONS, REQUEST_VIDEO_PERMISSIONS);
        }
    }

    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        for (String permission : permissions) {
            // True as soon as any one permission needs an explanation, and then ConfirmationDialog
            // is shown instead of the system request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(cordova.getActivity(), permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        if (requestCode == REQUEST_VIDEO_PERMISSIONS) {
            // A result array of another length, such as the empty one returned when the request is
            // interrupted, counts as a denial. Any denied permission shows ErrorDialog, whose OK
            // button finishes the activity.
            if (grantResults.length == VIDEO_PERMISSIONS.length) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        ErrorDialog.newInstance(this.cordova.getActivity().getString(this.getIdentifier("string", "request_permission")))
                                .show(cordova.getActivity().getFragmentManager(), FRAGMENT_DIALOG);
                        break;
                    }
                }
            } else {
                ErrorDialog.newInstance(this.cordova.getActivity().getString(this.getIdentifier("string", "request_permission")))
                        .show(cordova.getActivity().getFragmentManager(), FRAGMENT_DIALOG);
            }
        } else {
            try {
                // Other request codes go to CordovaPlugin's own handler, and its JSONException is
                // only logged.
                super.onRequestPermissionResult(requestCode, permissions, grantResults);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Confirmation dialog
     */
    public static class ConfirmationDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The activity is captured when the dialog is built and used by both button listeners:
            // OK asks for the permissions again, cancel finishes the activity.
            final Activity activity = getActivity();
            return new AlertDialog.Builder(getActivity())
                    .setMessage("Cette application nécessite l'utilisation de la caméra.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity,
                                    VIDEO_PERMISSIONS,
                                    REQUEST_VIDEO_PERMISSIONS);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            })
                    .create();
        }
    }

    /**
     * Error dialog
     */
    public static class ErrorDialog extends DialogFragment {

        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            // The message travels in the arguments Bundle, which onCreateDialog reads back under
            // the key message, so the text survives when the dialog is recreated.
            Bundle args = new Bundle();
            args.putString("message", message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.finish();
                        }
                    })
                    .create();
        }

    }
}
