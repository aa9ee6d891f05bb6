/*
 * Methods exposed to the page's JavaScript: the page hands over Firebase settings and its
 * registered user id, and reads back the stored push token, with all state kept in PushConfig's
 * preferences.
 */
package web;

import android.webkit.JavascriptInterface;

import com.melmenix.app.MainActivity;

import org.json.JSONObject;

public class JsBridge {
    private final MainActivity activity;

    public JsBridge(MainActivity activity) { this.activity = activity; }

    @JavascriptInterface public void setFirebaseConfig(String json) {
        // Malformed JSON or missing keys are dropped without any word to the page.
        try { PushConfig.applyConfig(activity, new JSONObject(json)); } catch (Exception ignored) {}
    }

    @JavascriptInterface public String getPushToken() {
        return PushConfig.getPreferences(activity).getString("pushToken", "");
    }

    @JavascriptInterface public void setRegisteredUid(String uid) {
        PushConfig.getPreferences(activity).edit().putString("registeredUid", uid).apply();
    }
}
