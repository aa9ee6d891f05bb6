/*
 * Tasks.await blocks until Firebase answers and throws if called on the main thread, so this
 * Runnable must run on a worker thread; the token ends up in preferences through PushConfig.
 */
package com.melmenix.app;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import web.PushConfig;

/** Fetches the current FCM token and stores it; any failure, such as Firebase not set up, is swallowed. */
public class PushTokenTask implements Runnable {
    private final MainActivity activity;

    public PushTokenTask(MainActivity activity) { this.activity = activity; }

    @Override public void run() {
        try { PushConfig.updateToken(activity, Tasks.await(FirebaseMessaging.getInstance().getToken())); }
        catch (Exception ignored) {}
    }
}
