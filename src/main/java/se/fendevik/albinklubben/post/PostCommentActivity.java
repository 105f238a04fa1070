/*
 * Shows the comments on one post, whose id arrives in the POST_ID extra, and lets the logged-in
 * user add a comment or edit one of their own. Three API objects do the work on new threads: one
 * loads the list, one posts a new comment and one updates an existing comment. The field cid picks
 * between posting and updating: -1 means a new comment. Tapping one's own comment and confirming
 * sets cid and loads that comment's text into the input. After a post or update succeeds, a
 * broadcast carrying the post id is sent, RESULT_OK is set and the list reloads. Without the extra
 * the activity finishes at once.
 */
package se.fendevik.albinklubben.post;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import java.util.ArrayList;

import se.jalvadex.Preference.Preferences;
import se.jalvadex.utils.BaseActivity;
import se.fendevik.albinklubben.R;
import se.fendevik.albinklubben.api.GetCommentsApi;
import se.fendevik.albinklubben.api.PostCommentApi;
import se.fendevik.albinklubben.api.UpdateCommentApi;
import se.fendevik.albinklubben.utils.User;

public class PostCommentActivity extends BaseActivity {
    /**
     * Action of the broadcast sent after a comment is posted or updated; the post id goes along in
     * the POST_ID extra.
     */
    public static final String ACTION_NEW_COMMENT = "com.albin25.comment.new";
    public static final String POST_ID = "pid";
    public static final String COMMENTS = "comments";
    protected User user;
    private GetCommentsApi gcApi;
    private PostCommentApi pcApi;
    private UpdateCommentApi ucApi;
    /**
     * pid is the post whose comments are shown. cid is the comment being edited, or -1 when the
     * next save posts a new comment.
     */
    private int pid, cid = -1;
    /**
     * Comments in display order, the reverse of the order the API delivers them.
     */
    private ArrayList<Comment> cList;
    // menu items
    private static final int POST = 1;
    private static final int CANCEL = 2;
    protected ListView list;
    protected EditText comment;
    protected Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the slide animation used when this activity enters.
        overridePendingTransition(R.anim.slide_to_left_out_cur, R.anim.slide_to_left_cur_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_comment);
        comment = findViewById(R.id.comment);
        list = findViewById(R.id.list);
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey(POST_ID)) {
            pid = extras.getInt(POST_ID);
            user = User.getLoggedIn(new Preferences(this));
            pcApi = new PostCommentApi() {

                @Override
                public void onComment(Comment c) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Clears the input so the posted text is not sent again.
                            PostCommentActivity.this.comment.setText("");
                            Toast.makeText(getApplicationContext(), R.string.comment_posted, Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(ACTION_NEW_COMMENT);
                            i.putExtra(POST_ID, pid);
                            sendBroadcast(i);
                            setResult(RESULT_OK);
                            // Reloads the list so the new comment appears. The reload's own
                            // callbacks hide the progress indicator.
                            getComments();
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

            ucApi = new UpdateCommentApi() {

                @Override
                public void onComment(Comment comment) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Resetting cid makes the next save post a new comment instead of
                            // editing this one again.
                            cid = -1;
                            PostCommentActivity.this.comment.setText("");
                            Toast.makeText(getApplicationContext(), R.string.comment_updated, Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(ACTION_NEW_COMMENT);
                            i.putExtra(POST_ID, pid);
                            sendBroadcast(i);
                            setResult(RESULT_OK);
                            getComments();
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

            gcApi = new GetCommentsApi() {

                @Override
                public void onComments(ArrayList<Comment> comments) {
                    // Builds a fresh list in reverse order; for example, [a, b, c] from the API is
                    // shown as [c, b, a]. The list is filled on the worker thread and only read
                    // afterwards on the UI thread.
                    cList = new ArrayList<Comment>();
                    for (int i = comments.size() - 1; i >= 0; i--) {
                        cList.add(comments.get(i));
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (cList.isEmpty()) {
                                // An empty result shows the no-comments text in the same row
                                // layout's comment view through a plain one-string adapter.
                                list.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.comment_row, R.id.comment, new String[]{getApplicationContext().getString(R.string.no_comments)}));
                            } else {
                                list.setAdapter(new CommentAdapter(getApplicationContext(), cList, user));
                            }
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
            // Loads the comments as soon as the screen is set up.
            getComments();
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // the "no comments" placeholder row is a plain string, not a comment
                    final Object item = list.getAdapter().getItem(position);
                    // Only comments whose author id matches the logged-in user can be chosen for
                    // editing.
                    if (item instanceof Comment && ((Comment) item).getAuthorId() == user.getId()) {
                        confirmCommentUpdate((Comment) item);
                    }
                }
            });

        } else {
            finish();
        }
    }

    /**
     * Shows progress, then runs the reused gcApi on a new thread; its onDone or onError hides the
     * progress indicator.
     */
    private void getComments() {
        showProgress();
        gcApi.set(user.getHeader(), pid, this);
        new Thread(gcApi).start();
    }

    private void confirmCommentUpdate(final Comment c) {
        new AlertDialog.Builder(this).setMessage(R.string.confirm_update_comment).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cid is set only when the user confirms, so declining keeps the current
                // post-or-update mode.
                cid = c.getId();
                comment.setText(c.getComment());
            }
        }).setNegativeButton(R.string.no, null).show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case POST:
                // Blank or whitespace-only input is ignored without starting a request or showing
                // progress.
                if (comment.getText().toString().trim().length() == 0) {
                    return true;
                } else if (cid == -1) {
                    pcApi.set(user.getId(), pid, user.getHeader(), comment.getText().toString().trim(), this);
                    new Thread(pcApi).start();
                } else {
                    ucApi.set(cid, user.getId(), pid, user.getHeader(), comment.getText().toString().trim(), this);
                    new Thread(ucApi).start();
                }
                // Progress is shown for either request; the API's onDone or onError hides it
                // again.
                showProgress();
                return true;
            case CANCEL:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, CANCEL, Menu.NONE, getString(R.string.cancel)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, POST, Menu.NONE, getString(R.string.save)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        // Sets the slide animation for leaving, in the opposite direction to the one used in
        // onCreate.
        overridePendingTransition(R.anim.slide_to_right_out_cur, R.anim.slide_to_right_cur_out);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
