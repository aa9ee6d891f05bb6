/*
 * Keeps the app's push state in one private preferences file: the Firebase settings sent by the
 * page, which also start Firebase once, and the latest messaging token.
 */
package web;

import android.content.*;

import com.google.firebase.*;

import org.json.*;

public class PushConfig {
    public static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences("crj", Context.MODE_PRIVATE);
    }

    public static void applyConfig(Context ctx, JSONObject config) throws JSONException {
        // Firebase starts only if no app exists yet, so later configs are saved but not applied; a
        // missing key throws before anything is stored.
        if (FirebaseApp.getApps(ctx).isEmpty())
            FirebaseApp.initializeApp(ctx, new FirebaseOptions.Builder()
                    .setApiKey(config.getString("apiKey"))
                    .setApplicationId(config.getString("appId"))
                    .setProjectId(config.getString("projectId"))
                    .setGcmSenderId(config.getString("messagingSenderId")).build());
        getPreferences(ctx).edit().putString("firebaseConfig", config.toString()).apply();
    }

    public static void updateToken(Context ctx, String token) {
        getPreferences(ctx).edit().putString("pushToken", token).apply();
    }
}
