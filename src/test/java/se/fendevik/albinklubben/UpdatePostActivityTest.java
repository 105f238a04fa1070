/*
 * Robolectric tests of editing and deleting a post. A detail screen is opened from the posts list,
 * and its options menu must offer Edit and Delete only for the logged-in member's own post.
 * Started screens are not launched by Robolectric. The test therefore builds the edit screen from
 * the recorded intent and hands each result back by hand: edit to detail, then detail to the list.
 * Each screen is checked for the new title.
 */
package se.fendevik.albinklubben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.io.FileNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import se.fendevik.albinklubben.post.PostDetailActivity;
import se.fendevik.albinklubben.post.UpdatePostActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdatePostActivityTest {
    /**
     * Menu item ids pressed through clickMenuItem. EDIT and SAVE share a value but belong to
     * different screens' menus.
     */
    private static final int EDIT = 1, DELETE = 4, SAVE = 1;

    @BeforeClass
    public static void site() throws Exception {
        Club.startSite();
    }

    @Test
    public void theAuthorAloneEditsAndTheScreensShowTheNewVersion() throws Exception {
        int others = Club.post(Club.BERTIL, Club.BERTIL_PASSWORD, "Not yours", "Text of Not yours");
        int own = Club.post(Club.ANNA, Club.ANNA_PASSWORD, "Yours", "Text of <b>Yours</b>");
        PostsActivity posts = Club.logIn(Club.ANNA, Club.ANNA_PASSWORD);

        RoboMenu menu = new RoboMenu(posts);
        // Preparing the menu for Bertil's post must leave it empty.
        PostDetailActivityTest.tap(posts, others).onPrepareOptionsMenu(menu);
        assertEquals(0, menu.size());

        // Peeking leaves the intent queued, and it is kept so the detail screen's result can be
        // delivered to the list later.
        Intent openDetail = shadowOf(posts).peekNextStartedActivityForResult().intent;
        PostDetailActivity detail = PostDetailActivityTest.tap(posts, own);
        // The same menu object is prepared again, now for Anna's own post.
        detail.onPrepareOptionsMenu(menu);
        assertEquals("Edit", menu.findItem(EDIT).getTitle());
        assertEquals("Delete", menu.findItem(DELETE).getTitle());

        shadowOf(detail).clickMenuItem(EDIT);
        Intent openEdit = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The edit screen is built from the intent that Edit started.
        UpdatePostActivity edit = Robolectric.buildActivity(UpdatePostActivity.class, openEdit).setup().get();
        assertEquals("Yours", Club.text(edit, R.id.header));
        // The edit field shows the post text with its HTML tags stripped.
        assertEquals("Text of Yours", Club.text(edit, R.id.text));
        Club.type(edit, R.id.header, "Yours, edited");
        shadowOf(edit).clickMenuItem(SAVE);
        // The screen finishes once the save is done, so waiting for that lets the site be read
        // next.
        Club.await(edit::isFinishing);
        // Only the title was typed over, and the stored text must still hold the original bold
        // markup.
        assertTrue(Club.call("GET", "posts/" + own, null, null, null).getAsJsonObject().get("post_text").getAsString().contains("Text of <b>Yours</b>"));

        // Delivers the edit screen's result code and data to the detail screen, which then shows
        // the new title.
        shadowOf(detail).receiveResult(openEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Yours, edited", PostsActivityTest.text(detail.getWindow().getDecorView(), R.id.header));
        assertEquals("Text of Yours", PostsActivityTest.text(detail.getWindow().getDecorView(), R.id.desc));

        shadowOf(posts).receiveResult(openDetail, shadowOf(detail).getResultCode(), null);
        ListView list = posts.findViewById(R.id.list);
        // The list fetches again on the returned result, so the test waits until the row's title
        // changes.
        Club.await(() -> PostsActivityTest.text(list.getAdapter().getView(PostsActivityTest.row(list, own), null, list), R.id.title).equals("Yours, edited"));
    }

    @Test
    public void deleteRemovesTheOwnPostFromTheSite() throws Exception {
        int own = Club.post(Club.ANNA, Club.ANNA_PASSWORD, "Short-lived", "Text of Short-lived");
        PostDetailActivity detail = PostDetailActivityTest.tap(Club.logIn(Club.ANNA, Club.ANNA_PASSWORD), own);

        // Deleting goes to the site, and the test then polls for the post until it is gone.
        shadowOf(detail).clickMenuItem(DELETE);
        Club.await(() -> {
            try {
                Club.call("GET", "posts/" + own, null, null, null);
                return false;
            } catch (FileNotFoundException gone) {
                return true;
            } catch (Exception e) {
                // Any other failure ends the wait at once as a test failure instead of polling on.
                throw new AssertionError(e);
            }
        });
    }
}
