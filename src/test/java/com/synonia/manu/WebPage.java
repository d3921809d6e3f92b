package com.synonia.manu;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Does the start page's part of Cordova's bridge, as cordova.js would: opens it, calls plugins, reads answers. */
public final class WebPage {
    private static final Pattern EVENT = Pattern.compile("S11 TorviTecsetupCallbacks s(.*)");

    public final WebView webView;
    public final PluginManager plugins;
    private final ExposedJsApi bridge;
    private final int secret;

    public WebPage(MainActivity activity) {
        webView = (WebView) activity.findViewById(100);
        plugins = ((SystemWebView) webView).getCordovaWebView().getPluginManager();
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html", "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
    }

    /** Calls service.action with the JSON arguments; answers what the bridge sends back at once. */
    public String exec(String service, String action, String args) throws Exception {
        return bridge.exec(secret, service, action, service + action, args);
    }

    /** The states that TorviTec has fired on its event channel since the last call. */
    public List<String> events() throws Exception {
        List<String> states = new ArrayList<>();
        String messages = bridge.retrieveJsMessages(secret, false);
        // Each message comes as its length, a space, then the message.
        for (int i = 0; messages != null && i < messages.length(); ) {
            int space = messages.indexOf(' ', i);
            int end = space + 1 + Integer.parseInt(messages.substring(i, space));
            Matcher matcher = EVENT.matcher(messages.substring(space + 1, end));
            if (matcher.matches()) {
                states.add(matcher.group(1));
            }
            i = end;
        }
        return states;
    }
}
