/*
 * Checks that the app's notification extender shows a push unchanged and logs the Android id of
 * the notification it posted. The test resolves the extender through OneSignal's
 * NotificationExtenderService and fills the intent extras that service reads. It runs the work
 * directly, then reads the posted notification and the log through Robolectric shadows.
 */
package com.onesignal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import se.jalvadex.notification.NotificationExtenderExample;

/**
 * In OneSignal's package, to hand on a push as its receiver does.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationExtenderExampleTest {
    @Test
    public void aPushIsShownUnchangedAndItsIdLogged() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // custom goes in as serialised JSON text rather than as a nested object, carrying an i
        // member.
        JSONObject push = new JSONObject().put("title", "Regatta").put("alert", "Starts at ten")
                .put("custom", new JSONObject().put("i", "a1b2c3").toString());

        // the manifest's extender, found and handed the push as OneSignal's receiver does
        Intent intent = NotificationExtenderService.getIntent(context);
        assertEquals(NotificationExtenderExample.class.getName(), intent.getComponent().getClassName());
        // The timestamp is in seconds, which is why the milliseconds are divided by 1000.
        intent.putExtra("json_payload", push.toString()).putExtra("timestamp", System.currentTimeMillis() / 1000);
        // Calling onHandleWork directly runs the work on the test thread, so everything it posted
        // can be checked straight after.
        Robolectric.buildService(NotificationExtenderExample.class, intent).create().get().onHandleWork(intent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Regatta", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Starts at ten", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // This id, read from the active notification, must equal the one in the first log entry
        // under the tag OneSignalExample.
        int id = shadowOf(manager).getActiveNotifications()[0].getId();
        assertEquals("Notification displayed with id: " + id, ShadowLog.getLogsForTag("OneSignalExample").get(0).msg);
    }
}
