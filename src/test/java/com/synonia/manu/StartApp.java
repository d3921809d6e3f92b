/*
 * Starts the app and prints the start page's URL and the class behind each configured plugin
 * service. It asserts nothing and serves to run the app from the command line.
 */
package com.synonia.manu;

import static org.robolectric.Shadows.shadowOf;

import org.apache.cordova.Config;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android would, Robolectric playing the phone: mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        WebPage page = new WebPage(AppTest.launch(false).get());
        System.out.println("Start page: " + shadowOf(page.webView).getLastLoadedUrl());
        // The plugin entries Cordova read from the app's configuration.
        for (PluginEntry entry : Config.getPluginEntries()) {
            // Looks up each service by name, so an entry without a plugin fails here.
            System.out.println("Plugin " + entry.service + ": " + page.plugins.getPlugin(entry.service).getClass().getName());
        }
    }
}
