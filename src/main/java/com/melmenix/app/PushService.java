/*
 * Passes each new messaging token to PushConfig and shows each incoming data message as a
 * notification, defaulting to the app name, an empty body and the site root.
 */
package com.melmenix.app;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import notifications.Notifier;

import web.PushConfig;

/** Receives Firebase Cloud Messaging tokens and shows incoming push messages as notifications. */
public class PushService extends FirebaseMessagingService {
    @Override public void onNewToken(String token) { PushConfig.updateToken(this, token); }

    @Override public void onMessageReceived(RemoteMessage message) {
        Map<String, String> d = new HashMap<>(message.getData());
        String title = d.containsKey("title") ? d.get("title") : getString(R.string.app_name);
        String body = d.containsKey("body") ? d.get("body") : "";
        String link = d.containsKey("link") ? d.get("link") : "/";
        // Masking with 0x7fffffff clears the sign bit, so the time-based id is a non-negative int.
        Notifier.showNotification(this, (int) (System.currentTimeMillis() & 0x7fffffff), title, body, link);
    }
}
