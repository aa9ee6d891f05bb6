package web;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.json.JSONException;
import org.json.JSONObject;

/** The push settings the site hands over, kept in the app's "crj" preferences. */
public class PushConfig {
    public static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences("crj", Context.MODE_PRIVATE);
    }

    /** Starts the default FirebaseApp from the site's config, unless one runs, and saves the config. */
    public static void applyConfig(Context ctx, JSONObject config) throws JSONException {
        if (FirebaseApp.getApps(ctx).isEmpty()) {
            FirebaseApp.initializeApp(ctx, new FirebaseOptions.Builder()
                    .setApiKey(config.getString("apiKey"))
                    .setApplicationId(config.getString("appId"))
                    .setProjectId(config.getString("projectId"))
                    .setGcmSenderId(config.getString("messagingSenderId")).build());
        }
        getPreferences(ctx).edit().putString("firebaseConfig", config.toString()).apply();
    }

    public static void updateToken(Context ctx, String token) {
        getPreferences(ctx).edit().putString("pushToken", token).apply();
    }
}
