/*
 * Robolectric tests of the posts list shown after login. The row helper finds the list position of
 * a post by id and waits until it appears; it is shared with the other test classes. The text
 * helper reads a TextView inside any view. The test checks one row's fields, reuse of a row view,
 * pull-to-refresh ordering, and that a tap starts the detail screen with the post as JSON.
 */
package se.fendevik.albinklubben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.fendevik.albinklubben.post.PostDetailActivity;
import se.fendevik.albinklubben.utils.Post;

@RunWith(RobolectricTestRunner.class)
public class PostsActivityTest {
    @BeforeClass
    public static void site() throws Exception {
        Club.startSite();
    }

    /**
     * The row of the post with the given id, once the list shows it.
     */
    static int row(ListView list, int id) {
        // position gives -1 both while the adapter is missing and while the post is not yet
        // loaded, so waiting on >= 0 covers both cases.
        Club.await(() -> position(list, id) >= 0);
        return position(list, id);
    }

    private static int position(ListView list, int id) {
        ListAdapter adapter = list.getAdapter();
        // The null check lets the lookup run before loading ends; it then returns -1.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Every adapter item is cast to Post, so the list must hold posts only.
            if (((Post) adapter.getItem(i)).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsThePostsFetchesAgainOnPullAndOpensOneOnTap() throws Exception {
        JsonObject post = Club.call("POST", "posts", Club.BERTIL, Club.BERTIL_PASSWORD,
                "{\"title\":\"Spring meeting\",\"content\":\"<b>Come</b> along\"}").getAsJsonObject();
        PostsActivity posts = Club.logIn(Club.ANNA, Club.ANNA_PASSWORD);
        ListView list = posts.findViewById(R.id.list);

        int i = row(list, post.get("id").getAsInt());
        View view = list.getAdapter().getView(i, null, list);
        assertEquals("Spring meeting", text(view, R.id.title));
        assertEquals("Bertil Nilsson", text(view, R.id.author));
        assertEquals("0", text(view, R.id.comment));
        // The site's date is parsed with the default zone and locale, then formatted as "dd MMMM
        // HH:mm", the way the row must show it.
        SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        assertEquals(new SimpleDateFormat("dd MMMM HH:mm").format(from.parse(post.get("date").getAsString())), text(view, R.id.date));
        assertEquals("Come along", text(view, R.id.desc));
        // the row again, recycled for a post without a description
        ArrayAdapter<Post> adapter = (ArrayAdapter<Post>) list.getAdapter();
        // A Post built only from id 0 has no description. Reusing the row view shows that the row
        // clears the old "Come along" instead of keeping it.
        adapter.add(new Post(0));
        assertEquals("", text(adapter.getView(adapter.getCount() - 1, view, list), R.id.desc));

        JsonObject later = Club.call("POST", "posts", Club.BERTIL, Club.BERTIL_PASSWORD,
                "{\"title\":\"Autumn meeting\",\"content\":\"Later\"}").getAsJsonObject();
        // SwipeRefreshLayout gives no public way to fire its listener, so the private field is
        // read to start a refresh as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(posts.findViewById(R.id.refresh))).onRefresh();
        // The newer post must sit above the older one after the refresh.
        assertTrue(row(list, later.get("id").getAsInt()) < row(list, post.get("id").getAsInt()));

        i = row(list, post.get("id").getAsInt());
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // Robolectric records the started intent instead of opening the screen, so the intent
        // itself is checked.
        Intent open = shadowOf(posts).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail screen gets the whole post as a JSON string, including its title.
        assertTrue(open.getStringExtra(PostDetailActivity.POST_JSON).contains("\"title\":\"Spring meeting\""));
    }
}
