/*
 * Runs once per app process at startup: sets up notifications, re-applies a push configuration
 * saved earlier in the "crj" preferences, and schedules one unique background job that runs
 * CheckWorker every 15 minutes while a network is connected.
 */
package com.melmenix.app;

import android.app.Application;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import notifications.Notifier;

import org.json.JSONObject;

import web.PushConfig;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Notifier.init(this);
        // Apply the stored Firebase config, if one was saved earlier
        String cached = getSharedPreferences("crj", MODE_PRIVATE).getString("firebaseConfig", null);
        if (cached != null) {
            // Any parse or apply failure is swallowed, so a bad stored value cannot stop app
            // startup.
            try { PushConfig.applyConfig(this, new JSONObject(cached)); } catch (Exception ignored) {}
        }

        // Schedule the periodic notification check; it only runs with a network connection.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(CheckWorker.class, 15, TimeUnit.MINUTES)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        // KEEP leaves a job that is already scheduled untouched, so relaunching the app does not
        // restart its 15-minute period.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("notification-check",
                ExistingPeriodicWorkPolicy.KEEP, request);
    }
}
