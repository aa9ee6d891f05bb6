/*
 * Registered enabled from the start by super(true), so it takes every back press; once the shared
 * WebView has no history left, finishing the activity is the only outcome.
 */
package com.melmenix.app;

import androidx.activity.OnBackPressedCallback;

/** Back goes back in the WebView's history, else leaves the activity. */
public class BackCallback extends OnBackPressedCallback {
    private final MainActivity activity;

    public BackCallback(MainActivity activity) { super(true); this.activity = activity; }

    @Override public void handleOnBackPressed() {
        if (activity.webView.canGoBack()) activity.webView.goBack();
        else activity.finish();
    }
}
