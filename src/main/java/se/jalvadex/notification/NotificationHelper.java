/*
 * Builds and posts one local notification from an optional title, text, icon, tap intent, action
 * buttons and sound. display wraps the tap intent in a PendingIntent and fills a
 * NotificationCompat.Builder step by step. It then hands the result to the system
 * NotificationManager. NotificationAction carries the data for one action button and either takes
 * a ready PendingIntent or builds one that opens an activity.
 */
package se.jalvadex.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

public class NotificationHelper {
    /**
     * A smallIcon of -1 means the app's own icon is used. Every call posts under id 0, so a new
     * notification replaces the previous one.
     */
    public static void display(Context cx, String contentInfo, String title, String msg, int drawable, Intent intent, int smallIcon, ArrayList<NotificationAction> notificationActions, Uri uri) {
        NotificationManager mNotificationManager = (NotificationManager)
                cx.getSystemService(Context.NOTIFICATION_SERVICE);

        // A null intent becomes an empty Intent so a PendingIntent can still be made; request code
        // 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent is reused with its
        // extras replaced.
        PendingIntent pi = PendingIntent.getActivity(cx, 0,
                intent == null ? new Intent() : intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        final int sdk = Build.VERSION.SDK_INT;

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(cx);

        if (title != null)
            mBuilder.setContentTitle(title);

        if (msg != null)
            mBuilder.setContentText(msg);

        // Tapping the notification dismisses it.
        mBuilder.setAutoCancel(true);

        if (smallIcon != -1)
            mBuilder.setSmallIcon(smallIcon);
        else
            mBuilder.setSmallIcon(cx.getApplicationInfo().icon);

        if (pi != null)
            mBuilder.setContentIntent(pi);

        // Action buttons are added only on API 16 and above; a null list adds none.
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN)
            if (notificationActions != null)
                for (NotificationAction na : notificationActions)
                    mBuilder.addAction(na.icon, na.text, na.pi);

        if (sdk <= Build.VERSION_CODES.JELLY_BEAN)
            mBuilder.getNotification();
        else
            mBuilder.build();

        // The sound is set before the build in the notify call, so it is part of the posted
        // notification.
        if (uri != null)
            mBuilder.setSound(uri);

        // On API 16 and above build() is used, below it getNotification(); both take the builder's
        // current state.
        mNotificationManager.notify(0, sdk >= Build.VERSION_CODES.JELLY_BEAN ? mBuilder.build() : mBuilder.getNotification());

    }
    public static class NotificationAction {
        /**
         * These fields are private, yet display reads them, which Java allows because this class
         * is nested in NotificationHelper.
         */
        private int icon;
        private String text;
        private PendingIntent pi;
        public NotificationAction(int icon, String text, PendingIntent pi) {
            this.icon = icon;
            this.text = text;
            this.pi = pi;
        }
        public NotificationAction(int icon, String text, Context cx, Intent intent) {
            this.icon = icon;
            this.text = text;
            // Request code 0 and FLAG_UPDATE_CURRENT make actions with equal intents share one
            // PendingIntent, which carries the latest extras.
            this.pi = PendingIntent.getActivity(cx, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
