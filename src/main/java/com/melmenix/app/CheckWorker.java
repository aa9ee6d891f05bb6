/*
 * Background poll that, unless push delivery is fully set up, reads the WebView's session cookie
 * for the site, asks the site for notifications newer than the last seen id, shows each returned
 * item through Notifier and records the newest id in the "crj" preferences. A run with no stored
 * id sends init=1 instead of after=. Non-200 responses end the run as a success, while exceptions
 * ask WorkManager to retry.
 */
package com.melmenix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import notifications.Notifier;

import org.json.JSONArray;
import org.json.JSONObject;

import web.PushConfig;

/** Periodically fetches the site's notification feed and shows new items as notifications. */
public class CheckWorker extends Worker {
    public CheckWorker(Context context, WorkerParameters params) { super(context, params); }

    @Override
    public Result doWork() {
        Context ctx = getApplicationContext();
        SharedPreferences prefs = ctx.getSharedPreferences("crj", Context.MODE_PRIVATE);
        // Skip when a Firebase config, a push token and a registered uid are all stored.
        SharedPreferences canon = PushConfig.getPreferences(ctx);
        if (canon.getString("firebaseConfig", null) != null && canon.getString("pushToken", null) != null && canon.getString("registeredUid", null) != null) {
            return Result.success();
        }
        try {
            String cookie = CookieManager.getInstance().getCookie("https://portal.example");
            // With no cookie containing crj.sid no request is made; returning success rather than
            // retry simply waits for the next scheduled period.
            if (cookie == null || !cookie.contains("crj.sid")) return Result.success();

            long last = prefs.getLong("lastNotificationId", 0);
            boolean primed = prefs.contains("lastNotificationId");
            URL url = new URL("https://portal.example/app/notifications?" + (primed ? "after=" + last : "init=1"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000); conn.setReadTimeout(10000);
            conn.setRequestProperty("Cookie", cookie);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("User-Agent", "SiteApp/1.1.0 (Android)");
            // A non-200 status is not retried; only exceptions reach the Result.retry below.
            if (conn.getResponseCode() != 200) return Result.success();

            StringBuilder sb = new StringBuilder();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String line; while ((line = r.readLine()) != null) sb.append(line);
            }
            JSONObject body = new JSONObject(sb.toString());
            JSONArray items = body.optJSONArray("items");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.getJSONObject(i);
                    // An item without an id gets notification id 0; a missing title becomes the
                    // app name and a missing link becomes the site root.
                    Notifier.showNotification(ctx, o.optInt("id"),
                            o.optString("title", ctx.getString(R.string.app_name)),
                            o.optString("body"), o.optString("link", "/"));
                }
            }
            long latest = body.optLong("latestId", last);
            // The stored id only moves forward, except on the first run, when any value is stored:
            // with last 40, a latestId of 45 stores 45 and a latestId of 30 keeps 40.
            if (latest > last || !prefs.contains("lastNotificationId")) prefs.edit().putLong("lastNotificationId", latest).apply();
            return Result.success();
        } catch (Exception e) {
            return Result.retry(); // retry with backoff
        }
    }
}
