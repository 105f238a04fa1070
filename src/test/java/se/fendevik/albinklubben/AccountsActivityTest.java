/*
 * Checks logging out from the account screen. After Anna signs in and opens the account screen
 * from the posts list, tapping logout must clear the stored user and start login as the root of a
 * new task.
 */
package se.fendevik.albinklubben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.fendevik.albinklubben.utils.User;
import se.jalvadex.Preference.Preferences;

@RunWith(RobolectricTestRunner.class)
public class AccountsActivityTest {
    @BeforeClass
    public static void site() throws Exception {
        Club.startSite();
    }

    @Test
    public void logOutForgetsTheUserAndOpensLoginInAFreshTask() {
        PostsActivity posts = Club.logIn(Club.ANNA, Club.ANNA_PASSWORD);
        posts.findViewById(R.id.account).performClick();
        AccountsActivity account = Club.next(posts, AccountsActivity.class);

        account.findViewById(R.id.logout).performClick();
        assertNull(User.getLoggedIn(new Preferences(account)));
        Intent login = shadowOf(account).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Both flags are needed together: NEW_TASK with CLEAR_TASK drops the posts and account
        // screens from the back stack, so Back cannot return to them.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }
}
