/*
 * Builds and sends a JSON request that creates a published post, optionally with a featured media
 * id, and turns the server's reply into a Post. Callers call set first, which fixes the auth
 * value, fields and target URL, and then run, which posts the body. The reply arrives in
 * onResponseReceived, which passes the parsed Post to onPostCreated or reports any failure through
 * onError.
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
import se.fendevik.albinklubben.utils.Post;

public abstract class CreatePostApi extends BasicApi implements Runnable, Tag {

    protected String authHeader;
    protected String content;
    protected String title;

    /**
     * -1 marks "no featured media"; run leaves FEATURED_MEDIA out of the body while it holds that
     * value.
     */
    private int mid = -1;
    private int authorId;
    protected String url;

    public void set(int authorId, int mid, String title, String content, String authHeader, Context ctx) {
        this.authorId = authorId;
        this.mid = mid;
        this.title = title;
        this.content = content;
        this.authHeader = authHeader;
        this.url = Utils.getCompleteApiUrl(ctx, R.string.api_create_post);
    }

    @Override
    protected HashMap<String, String> setHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + authHeader);
        return headers;
    }

    @Override
    public void run() {
        HashMap<String, Object> vars = new HashMap<>();
        vars.put(TITLE, title);
        vars.put(CONTENT, content);
        vars.put(STATUS, "publish");
        vars.put(CATEGORIES, new int[]{24});

        if (mid != -1) {
            vars.put(FEATURED_MEDIA, mid);
        }

        postData(url, gson.toJson(vars), "application/json");
    }

    @Override
    protected void onResponseReceived(InputStream stream) {
        try {
            String response = getString(stream);
            Log.i(response);
            // Any failure to read, parse or convert the reply, including a body that is not a JSON
            // object, goes to onError instead of onPostCreated.
            onPostCreated(Post.parse(new JsonParser().parse(response).getAsJsonObject()));
        } catch (Exception e) {
            onError(e);
        }
    }

    public abstract void onPostCreated(Post post);
}
