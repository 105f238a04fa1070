/*
 * Robolectric tests of the library classes under se.jalvadex, all run with the application
 * context. The tests cover four parts: preferences that need a commit, a database helper driven by
 * the Message row type, logging that can be turned off through a private flag, and notifications
 * read back from the notification manager.
 */
package se.jalvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import se.fendevik.albinklubben.MainActivity;
import se.fendevik.albinklubben.R;
import se.jalvadex.DB.DB;
import se.jalvadex.DB.DBInfo;
import se.jalvadex.Preference.Preferences;
import se.jalvadex.log.Log;
import se.jalvadex.log.LogHelper;
import se.jalvadex.notification.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Every Preferences, DB and notification call below uses this application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesKeepNamedValuesOnceCommittedWithPrefixes() {
        Preferences pref = new Preferences(context);
        pref.set("name", "Anna");
        // Before commit, a new Preferences instance cannot see the value.
        assertNull(new Preferences(context).get("name"));
        pref.commit();
        assertEquals("Anna", new Preferences(context).get("name"));

        pref.set("id", "user", "7");
        pref.commit();
        assertEquals("7", new Preferences(context).get("id", "user"));
        // A value set with a name and a prefix is readable both ways: "id" with "user", or the
        // single key "user_id".
        assertEquals("7", new Preferences(context).get("user_id"));
    }

    /**
     * Row type for the message table. Its values map is built for inserts and filled through
     * mapValueOf for rows read back; clone returns a new empty Message and copies no values.
     */
    static class Message implements DBInfo {
        final HashMap<String, String> values = new HashMap<>();

        Message(String... textAndDate) {
            // With no arguments the Message is an empty template for find and clear. Otherwise
            // both text and date must be given, since index 1 is always read.
            if (textAndDate.length > 0) {
                values.put("Text", textAndDate[0]);
                values.put("Date", textAndDate[1]);
            }
        }

        public DBInfo clone() {
            return new Message();
        }

        public String getTable() {
            return DB.Table.Name.Message;
        }

        public void mapValueOf(String key, String value) {
            values.put(key, value);
        }

        public HashMap<String, String> getColumnValuesMap() {
            return values;
        }
    }

    private static List<String> texts(List<DBInfo> rows) {
        List<String> texts = new ArrayList<>();
        for (DBInfo row : rows) {
            texts.add(row.getColumnValuesMap().get("Text"));
        }
        return texts;
    }

    @Test
    public void dbStoresFindsUpdatesAndClearsMessages() {
        DB db = new DB(context);
        db.insert(new Message("Hello", "2026-12-01"));
        db.insert(new Message("Bye", "2026-12-02"));
        // The Date column is compared as text with the first row's date, so only the second row,
        // "Bye", matches.
        assertEquals(List.of("Bye"), texts(db.find(new Message(), "Date > ?", new String[]{"2026-12-01"}, "order by _id")));

        // Replaces the values of the row whose Text is "Bye".
        db.update(new Message("Bye!", "2026-12-02"), "Text = ?", new String[]{"Bye"});
        // find also takes a whole SQL query with no arguments.
        assertEquals(List.of("Hello", "Bye!"), texts(db.find(new Message(), "select * from message order by _id", null)));

        // -1 means the listener has not run yet. -2 means it ran with the wrong id or an empty
        // cursor.
        int[] count = {-1};
        db.setDBListener((id, cursor) -> {
            count[0] = id == 7 && cursor.moveToFirst() ? cursor.getInt(0) : -2;
            cursor.close();
        });
        db.rawQueryAsync(7, "select count(*) from message", null);
        // Up to 500 passes of 10 ms each, about 5 seconds. Each pass idles the main looper so a
        // callback posted there can run.
        for (int i = 0; i < 500 && count[0] == -1; i++) {
            LockSupport.parkNanos(10_000_000);
            ShadowLooper.idleMainLooper();
        }
        // Two rows remain after the update, so count(*) is 2.
        assertEquals(2, count[0]);

        db.clear(new Message(), "Text = 'Hello'");
        assertEquals(List.of("Bye!"), texts(db.find(new Message(), null, null, null)));
        // A null where clause clears every row.
        db.clear(new Message(), null);
        assertEquals(List.of(), texts(db.find(new Message(), null, null, null)));
        db.close();
    }

    @Test
    public void logWritesUnderItsTagUntilSwitchedOff() throws Exception {
        // Counts how often logValue runs, to show the value is computed only while logging is on.
        int[] computed = {0};
        LogHelper helper = new LogHelper() {
            public String logValue() {
                computed[0]++;
                return "value";
            }
        };
        Log.i("hello");
        Log.i(helper);
        // Both the plain message and the helper's value are written under the tag "memberapp".
        assertEquals("hello", ShadowLog.getLogsForTag("memberapp").get(0).msg);
        assertEquals("value", ShadowLog.getLogsForTag("memberapp").get(1).msg);

        // The private static switch is flipped by reflection. The finally block restores it, so
        // later tests still get log output.
        Field enabled = Log.class.getDeclaredField("_logEnabled");
        enabled.setAccessible(true);
        enabled.set(null, false);
        try {
            Log.i("hidden");
            Log.e("club", "hidden");
            // With logging off, getLog gives null.
            assertNull(helper.getLog());
        } finally {
            enabled.set(null, true);
        }
        // Of the messages "hello", "value" and "hidden", only the first two were written.
        assertEquals(2, ShadowLog.getLogs().stream().filter(l -> l.msg.equals("hello") || l.msg.equals("value") || l.msg.equals("hidden")).count());
        // logValue ran once, for Log.i(helper), and not for getLog while logging was off.
        assertEquals(1, computed[0]);
    }

    @Test
    public void notificationHelperShowsTitleTextActionsAndSound() {
        Intent open = new Intent(context, MainActivity.class);
        ArrayList<NotificationHelper.NotificationAction> actions = new ArrayList<>();
        actions.add(new NotificationHelper.NotificationAction(R.mipmap.ic_launcher, "Open", context, open));
        Uri sound = Uri.parse("content://settings/system/notification_sound");
        NotificationHelper.display(context, "info", "Meeting", "Tonight at seven", 0, open, R.mipmap.ic_launcher, actions, sound);

        // The notification was shown with id 0, so it is read back under that id.
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Meeting", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tonight at seven", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Open", shown.actions[0].title.toString());
        assertEquals(sound, shown.sound);
        // The content intent is a PendingIntent, and its saved intent must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // -1: no small icon of the caller's own
        NotificationHelper.display(context, null, "Meeting", null, 0, null, -1, null, null);
        // The second display uses id 0 again and replaces the first notification, now with the
        // launcher icon.
        assertEquals(R.mipmap.ic_launcher, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0).getSmallIcon().getResId());
    }
}
