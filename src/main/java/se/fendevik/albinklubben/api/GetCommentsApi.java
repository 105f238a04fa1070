/*
 * Fetches the comments of one post and passes them to the subclass as a list. set stores the Basic
 * auth value and builds the comments URL from the post id, and run requests it. onResponseReceived
 * turns the JSON array into Comment objects, in array order, before calling onComments.
 */
package se.fendevik.albinklubben.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import se.jalvadex.Utils;
import se.jalvadex.api.BasicApi;
import se.fendevik.albinklubben.R;
import se.fendevik.albinklubben.post.Comment;

public abstract class GetCommentsApi extends BasicApi implements Runnable, Tag {

    private String authHeader;
    private int pid;
    private String url;

    public void set(String authHeader, int pid, Context ctx) {
        this.authHeader = authHeader;
        this.pid = pid;
        this.url = Utils.getCompleteApiUrl(ctx, R.string.api_get_post_comments, new String[]{pid + ""});
    }

    @Override
    protected boolean onConnection(HttpURLConnection conn) {
        // Leaves the connection unchanged and always returns true.
        return true;
    }

    @Override
    protected HashMap<String, String> setHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + authHeader);
        return headers;
    }

    @Override
    public void run() {
        callUrl(url);
    }

    @Override
    protected void onResponseReceived(InputStream stream) {
        try {
            String response = getString(stream);
            JsonArray jsonArray = (new JsonParser()).parse(response).getAsJsonArray();
            int len = jsonArray.size();
            ArrayList<Comment> comments = new ArrayList<>();

            for (int i = 0; i < len; i++) {
                // One element that is not an object, or that Comment.parse rejects, drops the
                // whole list: the exception goes to onError and onComments is not called. An empty
                // array still calls onComments, with an empty list.
                comments.add(Comment.parse(jsonArray.get(i).getAsJsonObject()));
            }

            onComments(comments);

        } catch (Exception e) {
            onError(e);
        }
    }

    public abstract void onComments(ArrayList<Comment> comments);
}
