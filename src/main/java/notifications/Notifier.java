package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.melmenix.app.MainActivity;
import com.melmenix.app.R;

/** Posts the site's notifications; a tap opens MainActivity at the notification's link. */
public class Notifier {
    public static final String CHANNEL = "notifications";

    public static void init(Context ctx) {
        if (Build.VERSION.SDK_INT >= 26) manager(ctx).createNotificationChannel(new NotificationChannel(CHANNEL,
                ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static void showNotification(Context ctx, int id, String title, String body, String link) {
        Intent open = new Intent(ctx, MainActivity.class).putExtra("link", link);
        PendingIntent tap = PendingIntent.getActivity(ctx, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager(ctx).notify(id, new NotificationCompat.Builder(ctx, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(body)
                .setContentIntent(tap).setAutoCancel(true).build());
    }

    private static NotificationManager manager(Context ctx) {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
