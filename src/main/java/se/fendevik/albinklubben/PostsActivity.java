/*
 * Lists posts fetched for the logged-in user, opens their detail screen, and keeps rows current
 * when a comment is added elsewhere. GetPostsApi runs on a background thread with the user's
 * header and replaces the ListView adapter on the UI thread. Pull-to-refresh, and a successful add
 * or view result, call getPosts again. A new-comment broadcast triggers a single-post fetch
 * through GetPostApi, and its result is rebroadcast to the detail screen and merged into the
 * matching row. The receiver registered in onCreate is unregistered in onDestroy.
 */
package se.fendevik.albinklubben;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import se.jalvadex.Preference.Preferences;
import se.jalvadex.Utils;
import se.jalvadex.download.ImageDownloader;
import se.jalvadex.utils.BaseActivity;
import se.fendevik.albinklubben.api.GetPostApi;
import se.fendevik.albinklubben.api.GetPostsApi;
import se.fendevik.albinklubben.post.AddPostActivity;
import se.fendevik.albinklubben.post.Comment;
import se.fendevik.albinklubben.post.PostCommentActivity;
import se.fendevik.albinklubben.post.PostDetailActivity;
import se.fendevik.albinklubben.utils.Post;
import se.fendevik.albinklubben.utils.User;

public class PostsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.posts);

        list = (ListView) findViewById(R.id.list);
        imageDownloader = new ImageDownloader(this, 2000, 2000);

        try {
            // Any failure to obtain a cache directory is ignored, leaving the downloader without a
            // persistent disk cache.
            imageDownloader.allowPersistentDiskCaching(Utils.getCacheDir(null, this, true, true));
        }catch(Exception e){}

        feed = findViewById(R.id.feed);
        account = findViewById(R.id.account);

        // Get User
        user = User.getLoggedIn(new Preferences(this));

        // SwipeRefreshLayout
        final SwipeRefreshLayout srl = (SwipeRefreshLayout)findViewById(R.id.refresh);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPosts();
                // The swipe spinner is cleared at once, and the progress indicator shown by
                // getPosts covers the wait.
                srl.setRefreshing(false);
            }
        });

        // ApiHandlers
        gpApi = new GetPostsApi(this) {
            @Override
            public void onPosts(final ArrayList<Post> posts) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Update ListView
                        list.setAdapter(new PostsAdapter(PostsActivity.this, posts));
                    }
                });
            }

            @Override
            protected void onError(Exception e) {
                hideProgress();
            }

            @Override
            protected void onDone() {
                hideProgress();
            }
        };

        // Errors and completion of the single-post fetch are ignored; a failed refresh simply
        // leaves the row unchanged.
        pApi = new GetPostApi() {
            @Override
            public void onPost(final Post p) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostUpdated(p);
                    }
                });
            }

            @Override
            protected void onDone() {
            }

            @Override
            protected void onError(Exception e) {
            }
        };

        getPosts();

        // Handle ListView Item Click
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PostsAdapter adapter = (PostsAdapter)list.getAdapter();
                Post p = adapter.getItem(position);

                Intent i = new Intent(getApplicationContext(), PostDetailActivity.class);
                // The post travels as JSON, and the VIEW_POST request code lets a RESULT_OK from
                // the detail screen trigger a full reload.
                i.putExtra(PostDetailActivity.POST_JSON, gson.toJson(p));
                startActivityForResult(i, VIEW_POST);
            }
        });

        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), AccountsActivity.class));
            }
        });

        // Wait for new comments from the broadcast receiver
        // In order to update the post and broadcast the change
        registerBroadcast();
    }

    private String getCommentsJson(int pid) {
        // Get all Comments for selected Post
        ArrayList<Comment> list = new ArrayList<Comment>();
        for(Comment c: cList) {
            if (c.getPostId() == pid) {
                list.add(c);
            }
        }
        return gson.toJson(list);
    }

    private void registerBroadcast() {
        rec = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the new-comment action is registered, and RECEIVER_NOT_EXPORTED keeps
                // broadcasts from other apps out. A missing post id extra falls back to 0.
                if (intent.getAction().equals(PostCommentActivity.ACTION_NEW_COMMENT)) {
                    pApi.set(intent.getIntExtra(PostCommentActivity.POST_ID, 0), getApplicationContext());
                    // Every broadcast starts a new thread on the shared pApi, after set() has
                    // replaced its post id.
                    new Thread(pApi).start();
                }
            }
        };

        final IntentFilter filter = new IntentFilter(PostCommentActivity.ACTION_NEW_COMMENT);
        ContextCompat.registerReceiver(this, rec, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Progress is shown before the thread starts, and gpApi's onError or onDone hides it.
     */
    private void getPosts() {
        showProgress();
        gpApi.set(user.getHeader());
        new Thread(gpApi).start();
    }

    /**
     * Rebroadcasts the post, limited to this package, so an open detail screen can refresh. The
     * post is then merged into the first row with the same id. If the post is not listed, or the
     * list has not been fetched yet, nothing changes locally.
     */
    private void onPostUpdated(Post p) {
        Intent a = new Intent(PostDetailActivity.ACTION_POST_UPDATED);
        a.setPackage(getPackageName());
        a.putExtra(PostDetailActivity.POST_JSON, gson.toJson(p));
        sendBroadcast(a);

        PostsAdapter adapter = (PostsAdapter)list.getAdapter();
        // A null adapter gives a count of 0, so the loop is skipped. Example: with rows holding
        // ids 4, 9 and 9 and p having id 9, the second row is updated through update() and the
        // list is redrawn.
        for(int i = 0, len = adapter == null ? 0 : adapter.getCount(); i < len; i++) {
            Post po = adapter.getItem(i);
            if (po.getId() == p.getId()) {
                po.update(p);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    // Hantera val i menyn
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ADD_POST is both the menu item id and the request code, so its result returns to
        // onActivityResult under the same constant.
        switch(item.getItemId()) {
            case ADD_POST:
                startActivityForResult(new Intent(this, AddPostActivity.class), ADD_POST);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Skapa menyn med actionbar items
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem add = menu.add(Menu.NONE, ADD_POST, Menu.NONE, getString(R.string.add));
        add.setIcon(R.mipmap.ic_action_new);
        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes reload the whole list on RESULT_OK; cancelled or other results leave
        // the list as it is.
        switch(requestCode) {
            case ADD_POST:
                if (resultCode == RESULT_OK) {
                    getPosts();
                }
                break;

            case VIEW_POST:
                if (resultCode == RESULT_OK) {
                    getPosts();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(rec);
    }

    /**
     * Adapter over the fetched posts. Rows are inflated from post_row and recycled, so every
     * field, the image included, is reset on each bind.
     */
    class PostsAdapter extends ArrayAdapter<Post> {
        public PostsAdapter(Context context, List<Post> posts) {
            // The -1 resource and field ids go unused because getView inflates its own layout.
            super(context, -1, -1, posts);
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.post_row, null);
                // Limit image height to the listview height
                ImageView image = (ImageView) row.findViewById(R.id.image);
                // The cap is taken when a row is first inflated, from the list's height at that
                // moment.
                image.setMaxHeight(list.getHeight());
            }

            Post p = getItem(position);

            // Set Title
            ((TextView)row.findViewById(R.id.title)).setText(p.getTitle());

            // Set Author
            ((TextView)row.findViewById(R.id.author)).setText(p.getAuthor());

            // Set Comments count
            ((TextView)row.findViewById(R.id.comment)).setText(p.getComments());

            // Set Date
            try {
                ((TextView)row.findViewById(R.id.date)).setText(to.format(from.parse(p.getDate())));
            } catch(Exception e) {}

            // Set Desc, if it exists
            if (p.getDesc() != null) {
                ((TextView)row.findViewById(R.id.desc)).setText(Html.fromHtml(p.getDesc()));
            } else {
                ((TextView)row.findViewById(R.id.desc)).setText("");
            }

            // Download Image
            ImageView i = (ImageView)row.findViewById(R.id.image);
            // Clearing first stops a recycled row from showing the previous post's image while the
            // download runs.
            i.setImageBitmap(null);
            imageDownloader.download(p.getImage(), i);
            return row;
        }

        /**
         * SimpleDateFormat is not thread-safe; these instances are only used from getView on the
         * UI thread.
         */
        private final SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        private final SimpleDateFormat to = new SimpleDateFormat("dd MMMM HH:mm");
    }

    private User user;
    private ImageDownloader imageDownloader;
    private View feed;
    private View account;
    private BroadcastReceiver rec;
    private ArrayList<Comment> cList;
    private ListView list;
    private GetPostsApi gpApi;
    private GetPostApi pApi;

    private static final int ADD_POST = 1;
    private static final int VIEW_POST = 2;

    private Gson gson = new Gson();
}
