/*
 * Cordova plugin that, on "LaunchApp", opens its first argument as a URI with an ACTION_VIEW
 * intent and then reports success with "yes".
 */
package cordova.plugin.launchapp;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class LaunchApp extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("LaunchApp")) {
            // getString(0) throws JSONException when the argument is missing, and execute passes
            // that exception on.
            LaunchApp(args.getString(0),callbackContext);//here pass the data
            return true;
        }
        return false;
    }
    private void LaunchApp( String data, CallbackContext  callbackContext) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        // The activity is started from the application context, not an activity, and that needs
        // NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cordova.getActivity().getApplicationContext().startActivity(i);
        callbackContext.success("yes");
    }
}
