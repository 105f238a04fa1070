package se.fendevik.albinklubben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The tests' side of the app: the site's stand-in, a member's own calls to it, and the user's taps.
 */
final class Club {
    static final String ANNA = "anna", ANNA_PASSWORD = "anna-secret";
    static final String BERTIL = "bertil", BERTIL_PASSWORD = "bertil-secret";

    static void startSite() throws Exception {
        wordpress.Site.start();
    }

    /**
     * A call to the site as the member login, the way any other client makes it.
     */
    static JsonElement call(String method, String path, String login, String password, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("https://localhost:8443/wp-json/wp/v2/" + path).openConnection();
        c.setRequestMethod(method);
        if (login != null) {
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes()));
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * A post written on the site by the member login; returns its id.
     */
    static int post(String login, String password, String title, String content) throws IOException {
        JsonObject post = new JsonObject();
        post.addProperty("title", title);
        post.addProperty("content", content);
        return call("POST", "posts", login, password, post.toString()).getAsJsonObject().get("id").getAsInt();
    }

    /**
     * Runs the UI thread's tasks until done holds, while the app's threads talk to the site.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(20_000_000);
        }
        ShadowLooper.idleMainLooper();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * A press and release on the view, as a finger makes it.
     */
    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Starts the activity that from has started, once it has.
     */
    static <T extends Activity> T next(final Activity from, Class<T> type) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Logs in through the login form; returns the posts screen that it opens.
     */
    static PostsActivity logIn(String login, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.uname, login);
        type(activity, R.id.passwd, password);
        touch(activity.findViewById(R.id.login));
        return next(activity, PostsActivity.class);
    }
}
