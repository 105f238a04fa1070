/*
 * Tests the login screen against the local test site. Good credentials log in, are stored, and let
 * a later login screen move straight on to the posts. A wrong password is refused, a password
 * whose Basic encoding holds a slash still works, and the form checks its fields one at a time.
 * Toasts, the stored user and started intents are read through Robolectric shadows.
 */
package se.fendevik.albinklubben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.fendevik.albinklubben.utils.User;
import se.jalvadex.Preference.Preferences;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @BeforeClass
    public static void site() throws Exception {
        Club.startSite();
    }

    @Test
    public void goodCredentialsLogInAndAreKept() {
        PostsActivity posts = Club.logIn(Club.ANNA, Club.ANNA_PASSWORD);
        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        // Anna has id 1 on the test site.
        assertEquals(1, User.getLoggedIn(new Preferences(posts)).getId());

        // A fresh login screen finds the stored user and starts the posts screen at once.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(PostsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPasswordWhoseCodeHoldsASlashLogsIn() {
        // "david:david?secret" is "ZGL5wTS5UAR6iYN/j0NronZ2" in Base64
        assertEquals(3, User.getLoggedIn(new Preferences(Club.logIn("david", "david?secret"))).getId());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Club.type(activity, R.id.uname, Club.ANNA);
        // Bertil's password with Anna's name, a pair the site must reject.
        Club.type(activity, R.id.passwd, Club.BERTIL_PASSWORD);
        Club.touch(activity.findViewById(R.id.login));

        // Login runs off the UI thread, so the test waits for the toast to appear before reading
        // it.
        Club.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        // After a refusal nothing is stored and the screen stays open.
        assertNull(User.getLoggedIn(new Preferences(activity)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fieldsAreCheckedInTurnOneErrorAtATime() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText uname = activity.findViewById(R.id.uname);
        EditText passwd = activity.findViewById(R.id.passwd);

        Club.touch(activity.findViewById(R.id.login));
        // Only the first failing field gets an error; the password field stays clear.
        assertEquals("User name is required", uname.getError().toString());
        assertNull(passwd.getError());

        Club.type(activity, R.id.uname, "an");
        Club.touch(activity.findViewById(R.id.login));
        // Two characters fail the three-character minimum for user names.
        assertEquals("User name needs at least 3 characters", uname.getError().toString());
        assertNull(passwd.getError());

        Club.type(activity, R.id.uname, Club.ANNA);
        Club.touch(activity.findViewById(R.id.login));
        assertEquals("Password is required", passwd.getError().toString());

        Club.type(activity, R.id.passwd, "anna");
        Club.touch(activity.findViewById(R.id.login));
        // Four characters fail the five-character minimum for passwords, so no screen is started.
        assertEquals("Password needs at least 5 characters", passwd.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
