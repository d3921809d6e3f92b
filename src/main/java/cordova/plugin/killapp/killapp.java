/*
 * Cordova plugin that closes the host activity when it gets the "killApp" action. From Lollipop on
 * it also removes the task from recent apps.
 */
package cordova.plugin.killapp;

import android.app.Activity;
import android.os.Build;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class killapp extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("killApp")) {
           killApp();
            return true;
        }
        // Returning false tells Cordova the action is unknown.
        return false;
    }

    private void killApp() {
        Activity activity = this.cordova.getActivity();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.finishAndRemoveTask();
        }
        else {
            activity.finish();
        }
    }
}
