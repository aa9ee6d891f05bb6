package androidx.activity;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melmenix.app.MainActivity;

import web.PushConfig;

public class d implements Runnable {
    private final MainActivity activity;

    public d(int kind, MainActivity activity) { this.activity = activity; }

    @Override public void run() {
        try { PushConfig.updateToken(activity, Tasks.await(FirebaseMessaging.getInstance().getToken())); }
        catch (Exception ignored) {}
    }
}
