/*
 * Posts a new comment on a post as a JSON body and passes the server's reply to onComment as a
 * Comment. set fixes the auth value, text, post id and target URL, and it must come before run.
 * UpdateCommentApi reuses the same body and reply handling with a different URL.
 */
package se.fendevik.albinklubben.api;

import android.content.Context;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.util.HashMap;

import se.jalvadex.Utils;
import se.jalvadex.api.BasicApi;
import se.jalvadex.log.Log;
import se.fendevik.albinklubben.R;
import se.fendevik.albinklubben.post.Comment;

public abstract class PostCommentApi extends BasicApi implements Runnable, Tag {

    protected String authHeader;
    protected String content;

    private int pid;
    private int authorId;
    /**
     * Protected so that UpdateCommentApi can replace it after calling set.
     */
    protected String url;

    public void set(int authorId, int pid, String authHeader, String content, Context ctx) {
        this.authorId = authorId;
        this.pid = pid;
        this.content = content;
        this.authHeader = authHeader;
        this.url = Utils.getCompleteApiUrl(ctx, R.string.api_post_comment);
    }

    @Override
    protected HashMap<String, String> setHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + authHeader);
        return headers;
    }

    @Override
    public void run() {
        HashMap<String, Object> params = new HashMap<>();
        params.put(CONTENT, content);
        // The post id goes into the body as a string, so pid 42 is sent as "42" rather than as a
        // JSON number.
        params.put(POST, pid + "");

        postData(url, gson.toJson(params), "application/json");
    }

    @Override
    protected void onResponseReceived(InputStream stream) {
        try {
            String response = getString(stream);
            Log.i(response);
            onComment(Comment.parse((new JsonParser()).parse(response).getAsJsonObject()));
        } catch (Exception e) {
            onError(e);
        }
    }

    public abstract void onComment(Comment comment);

}
