/*
 * Creates the app's one notification channel and posts notifications whose tap reopens
 * MainActivity with the given link as the "link" extra; on API 26 and later init must run before
 * posting, since the builder names the same "notifications" channel.
 */
package notifications;

import android.app.*;
import android.content.*;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.melmenix.app.*;

public class Notifier {
    public static void init(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("notifications", ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static void showNotification(Context ctx, int id, String title, String body, String link) {
        // The notification id doubles as request code, so each notification keeps its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the link when an id is reused.
        PendingIntent tap = PendingIntent.getActivity(ctx, id, new Intent(ctx, MainActivity.class).putExtra("link", link),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id,
                new NotificationCompat.Builder(ctx, "notifications").setSmallIcon(android.R.drawable.stat_notify_chat)
                        .setContentTitle(title).setContentText(body).setContentIntent(tap).build());
    }
}
