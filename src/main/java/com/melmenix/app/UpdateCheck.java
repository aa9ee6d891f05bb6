/*
 * Blocks on an HTTPS fetch of the portal's version JSON, so it must run off the main thread; only
 * a versionCode above the installed one posts a dialog to the main thread whose button opens the
 * given url outside the app, and every failure ends silently.
 */
package com.melmenix.app;

import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import java.net.*;
import java.util.Scanner;

import org.json.JSONObject;

/** Asks the portal for the current app version and offers a newer one. */
public class UpdateCheck implements Runnable {
    private final MainActivity activity;

    public UpdateCheck(MainActivity activity) { this.activity = activity; }

    @Override public void run() {
        try {
            URLConnection conn = new URL("https://portal.example/app/version").openConnection();
            conn.setRequestProperty("User-Agent", "SiteApp/1.1.0 (Android)");
            JSONObject body;
            try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) { body = new JSONObject(in.useDelimiter("\\A").next()); }
            String url = body.getString("url");
            // Equal means no update: portal 1 against installed 1 returns here.
            if (body.getInt("versionCode") <= activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode) return;
            activity.mainHandler.post(() -> {
                // A late result must not show a dialog on a finishing or destroyed activity.
                if (!activity.isFinishing() && !activity.isDestroyed()) new AlertDialog.Builder(activity).setMessage(R.string.update_available)
                        .setPositiveButton(R.string.update, (dialog, which) -> activity.openExternal(Uri.parse(url))).show();
            });
        } catch (Exception ignored) {}
    }
}
