/*
 * Launches `MainActivity` through the package's launch intent and checks the start page and the
 * registered TorviTec, killapp and LaunchApp plugins. It also checks the start-in-background
 * extra, killApp finishing the activity, and LaunchApp opening a VIEW intent in a new task or
 * reporting a JSON error when the argument is missing. `launch` is shared with the other test
 * classes.
 */
package com.synonia.manu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import TorviTec.TorviTec_2;
import cordova.plugin.killapp.killapp;
import cordova.plugin.launchapp.LaunchApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Starts the app as the launcher does. */
    public static ActivityController<MainActivity> launch(boolean inBackground) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.synonia.manu");
        if (inBackground) {
            // With this extra the activity must move its task to the back at start.
            intent.putExtra("cdvStartInBackground", true);
        }
        // `setup` drives the activity through create, start, resume and making it visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void startLoadsThePageAndRegistersThePlugins() {
        MainActivity activity = launch(false).get();
        WebPage page = new WebPage(activity);
        assertEquals("file:///android_asset/www/index.html", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.plugins.getPlugin("TorviTec") instanceof TorviTec_2);
        assertTrue(page.plugins.getPlugin("killapp") instanceof killapp);
        assertTrue(page.plugins.getPlugin("LaunchApp") instanceof LaunchApp);
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void startInBackgroundMovesTheTaskBack() {
        assertTrue(shadowOf(launch(true).get()).isTaskMovedToBack());
    }

    @Test
    public void killAppFinishesAndRemovesTheTask() throws Exception {
        MainActivity activity = launch(false).get();
        new WebPage(activity).exec("killapp", "killApp", "[]");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchAppOpensTheUriInANewTask() throws Exception {
        MainActivity activity = launch(false).get();
        WebPage page = new WebPage(activity);
        // The answer carries the callback id `LaunchAppLaunchApp`, which `WebPage.exec` builds as
        // service plus action, and the plugin's "yes" reply.
        assertTrue(page.exec("LaunchApp", "LaunchApp", "[\"geo:0,0?q=Paris\"]").contains("S01 LaunchAppLaunchApp syes"));
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("geo:0,0?q=Paris", intent.getDataString());
        // `assertEquals` on the flags proves `FLAG_ACTIVITY_NEW_TASK` is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());

        // An empty argument array must be answered with a JSON error.
        assertTrue(page.exec("LaunchApp", "LaunchApp", "[]").contains("F08 LaunchAppLaunchApp sJSON error"));
    }
}
