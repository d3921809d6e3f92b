package com.synonia.manu;

import TorviTec.TorviTec_2;
import TorviTec.VideoFragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // enable Cordova apps to be started in the background
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        // load your activity
        loadUrl(launchUrl);
    }

    /**
     * Back closes the camera fragment or hands off to the video fragment; super.onBackPressed is
     * never called, so otherwise the press does nothing.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        Fragment videoFragment = fm.findFragmentByTag("video");
        // Once the web view is back, the review fragment is still added but no longer shown.
        if (videoFragment == null || !videoFragment.isVisible())
        {
            Fragment cameraFragment = fm.findFragmentByTag("camera");
            if (cameraFragment != null)
            {
                // The fragment is stopped by hand before it is removed.
                cameraFragment.onStop();
                fm.beginTransaction().remove(cameraFragment).commit();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Puts the Cordova web view back as the content and makes it visible again.
                setContentView(appView.getView());
                appView.getView().setVisibility(View.VISIBLE);
            }
        }
        else
        {
            ((VideoFragment) videoFragment).onBack();
        }
    }

    /**
     * The TorviTec plugin asks for its permissions through ActivityCompat, whose answers Cordova
     * does not hand on to plugins: it gets them here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ((TorviTec_2) appView.getPluginManager().getPlugin("TorviTec"))
            .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
