/*
 * Robolectric tests of the comment screen, reached by tapping the comment button on a post's
 * detail screen. Comments are typed into the comment field and saved through the options menu.
 * Each result is checked twice: in the screen's list, and by reading the post's comments straight
 * from the site. The site is started once per class, so comments stay on it from test to test, and
 * each test makes a fresh post so that its counts start at zero. The save helper waits for the
 * expected toast and then clears toasts, so each save waits on a toast of its own.
 */
package se.fendevik.albinklubben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import se.fendevik.albinklubben.post.Comment;
import se.fendevik.albinklubben.post.PostCommentActivity;
import se.fendevik.albinklubben.post.PostDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class PostCommentActivityTest {
    /**
     * Menu item id that clickMenuItem uses to press save on the comment screen.
     */
    private static final int SAVE = 1;

    @BeforeClass
    public static void site() throws Exception {
        Club.startSite();
    }

    private static JsonArray comments(int post) throws Exception {
        // Reads the comments without logging in, so the checks see what the site stored rather
        // than what the screen shows.
        return Club.call("GET", "comments?post=" + post, null, null, null).getAsJsonArray();
    }

    private static PostCommentActivity openComments(PostDetailActivity detail) {
        detail.findViewById(R.id.comment).performClick();
        PostCommentActivity activity = Club.next(detail, PostCommentActivity.class);
        ListView list = activity.findViewById(R.id.list);
        // The list has no adapter until loading ends, and the getItem calls that follow would fail
        // on a null adapter.
        Club.await(() -> list.getAdapter() != null);
        return activity;
    }

    private static void save(PostCommentActivity activity, String text, String toast) {
        Club.type(activity, R.id.comment, text);
        shadowOf(activity).clickMenuItem(SAVE);
        // Two saves in a row both expect "Comment posted". Without the reset, the second wait
        // would pass at once on the first save's toast.
        Club.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void newCommentsAreSentAndShownNewestFirstAndTheOtherScreensRefresh() throws Exception {
        int id = Club.post(Club.BERTIL, Club.BERTIL_PASSWORD, "Regatta", "Sunday");
        PostDetailActivity detail = PostDetailActivityTest.open(Club.ANNA, Club.ANNA_PASSWORD, id);
        PostCommentActivity activity = openComments(detail);
        ListView list = activity.findViewById(R.id.list);
        // With no comments the adapter holds a placeholder string instead of a Comment, so the
        // first row is compared as text.
        assertEquals("No comments yet", list.getAdapter().getItem(0));

        // Dialogs are cleared first, so only a dialog opened by saving blank text could make the
        // check fail; a comment of spaces alone must open none.
        ShadowDialog.reset();
        Club.type(activity, R.id.comment, "   ");
        shadowOf(activity).clickMenuItem(SAVE);
        assertNull(ShadowDialog.getLatestDialog());

        save(activity, "First", "Comment posted");
        save(activity, "Second", "Comment posted");
        // The list reloads on its own after the saves, so the test waits for both rows before
        // reading them.
        Club.await(() -> list.getAdapter().getCount() == 2);
        // Newest first: "Second", saved last, is row 0. The text is trimmed, so whitespace around
        // the stored comment does not matter.
        assertEquals("Second", ((Comment) list.getAdapter().getItem(0)).getComment().trim());
        assertEquals("First", ((Comment) list.getAdapter().getItem(1)).getComment().trim());
        assertEquals(2, comments(id).size());

        // the posts list fetches the post again and hands it on to the detail screen
        Club.await(() -> PostsActivityTest.text(detail.getWindow().getDecorView(), R.id.comment).equals("2"));
    }

    @Test
    public void ownCommentsAloneCanBeEdited() throws Exception {
        int id = Club.post(Club.BERTIL, Club.BERTIL_PASSWORD, "Regatta", "Sunday");
        // Anna's comment is made directly on the site, and its id is kept to prove later that
        // editing changed this comment and added no new one.
        int own = Club.call("POST", "comments", Club.ANNA, Club.ANNA_PASSWORD, "{\"post\":" + id + ",\"content\":\"Mine\"}")
                .getAsJsonObject().get("id").getAsInt();
        Club.call("POST", "comments", Club.BERTIL, Club.BERTIL_PASSWORD, "{\"post\":" + id + ",\"content\":\"His\"}");
        PostCommentActivity activity = openComments(PostDetailActivityTest.open(Club.ANNA, Club.ANNA_PASSWORD, id));
        ListView list = activity.findViewById(R.id.list);
        // Bertil's comment is newer, so with newest first it is row 0 and Anna's own comment is
        // row 1.
        Club.await(() -> list.getAdapter().getCount() == 2);

        ShadowDialog.reset();
        // Tapping another member's comment must open no dialog at all.
        list.performItemClick(null, 0, 0);
        assertNull(ShadowDialog.getLatestDialog());

        // Tapping her own comment opens an AlertDialog. Its positive button starts the edit, and
        // idling the main looper lets the comment field be filled.
        list.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Mine", Club.text(activity, R.id.comment).trim());

        save(activity, "Mine, edited", "Comment updated");
        // The same id and an unchanged count of 2 show that the update replaced the comment in
        // place.
        assertEquals(own, comments(id).get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals("<p>Mine, edited</p>\n", comments(id).get(0).getAsJsonObject().getAsJsonObject("content").get("rendered").getAsString());
        assertEquals(2, comments(id).size());
    }
}
