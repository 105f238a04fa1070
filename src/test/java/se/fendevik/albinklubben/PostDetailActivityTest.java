/*
 * Robolectric tests of the post detail screen. It is reached by logging in and tapping the post's
 * row in the posts list. The open and tap helpers are shared with the other test classes in this
 * package. The test posts two comments through the site and checks the header fields and the
 * comment rows with their colours. It then checks that a new-comment broadcast reloads the
 * comments without duplicating them.
 */
package se.fendevik.albinklubben;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import se.fendevik.albinklubben.post.PostCommentActivity;
import se.fendevik.albinklubben.post.PostDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {
    @BeforeClass
    public static void site() throws Exception {
        Club.startSite();
    }

    /**
     * Logs in as login and opens the post with the given id from the posts list.
     */
    static PostDetailActivity open(String login, String password, int id) {
        // Passes the posts screen that the login returned on to tap.
        return tap(Club.logIn(login, password), id);
    }

    static PostDetailActivity tap(PostsActivity posts, int id) {
        ListView list = posts.findViewById(R.id.list);
        // Waits until the list holds the post, so a list still loading cannot give a wrong row.
        int i = PostsActivityTest.row(list, id);
        // A freshly built row view is passed as the clicked view, as a real tap would supply one.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return Club.next(posts, PostDetailActivity.class);
    }

    @Test
    public void showsThePostAndItsCommentsOnceEach() throws Exception {
        // The content holds HTML tags, which the description field later shows stripped as "Bring
        // lunch".
        int id = Club.post(Club.BERTIL, Club.BERTIL_PASSWORD, "Boat day", "<p>Bring <i>lunch</i></p>");
        Club.call("POST", "comments", Club.ANNA, Club.ANNA_PASSWORD, "{\"post\":" + id + ",\"content\":\"I will\"}");
        Club.call("POST", "comments", Club.BERTIL, Club.BERTIL_PASSWORD, "{\"post\":" + id + ",\"content\":\"Good\"}");

        PostDetailActivity detail = open(Club.ANNA, Club.ANNA_PASSWORD, id);
        assertEquals("Boat day", PostsActivityTest.text(detail.getWindow().getDecorView(), R.id.header));
        assertEquals("Bertil Nilsson", PostsActivityTest.text(detail.getWindow().getDecorView(), R.id.author));
        // The comment field shows the count of comments, here the two made above.
        assertEquals("2", PostsActivityTest.text(detail.getWindow().getDecorView(), R.id.comment));
        assertEquals("Bring lunch", PostsActivityTest.text(detail.getWindow().getDecorView(), R.id.desc));

        LinearLayout comments = detail.findViewById(R.id.cl);
        Club.await(() -> comments.getChildCount() > 0);
        // The two comments fill four children, with their texts at children 0 and 2.
        assertEquals(4, comments.getChildCount());
        TextView own = comments.getChildAt(0).findViewById(R.id.comment);
        TextView other = comments.getChildAt(2).findViewById(R.id.comment);
        assertEquals("I will", own.getText().toString().trim());
        // Anna is logged in, so her own comment is shown in the app's blue and Bertil's in dark
        // grey.
        assertEquals(ContextCompat.getColor(detail, R.color.blue), own.getCurrentTextColor());
        assertEquals(Color.DKGRAY, other.getCurrentTextColor());

        // a new comment reloads the comments, and each still shows once
        detail.sendBroadcast(new Intent(PostCommentActivity.ACTION_NEW_COMMENT));
        // Idling runs the broadcast receiver, which shows a progress dialog; its closing marks the
        // end of the reload.
        ShadowLooper.idleMainLooper();
        Dialog progress = ShadowDialog.getLatestDialog();
        Club.await(() -> !progress.isShowing());
        // Still 4 after the reload, so the old rows were replaced, not added to.
        assertEquals(4, comments.getChildCount());
    }
}
