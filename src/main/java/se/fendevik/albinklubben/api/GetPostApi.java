/*
 * Fetches a single post by id and passes it, parsed into a Post, to onPost. set must be called
 * first to build the URL, and unlike the other request classes this one does not override
 * setHeaders.
 */
package se.fendevik.albinklubben.api;

import android.content.Context;

import com.google.gson.JsonParser;

import java.io.InputStream;

import se.jalvadex.Utils;
import se.jalvadex.api.BasicApi;
import se.fendevik.albinklubben.R;
import se.fendevik.albinklubben.utils.Post;

public abstract class GetPostApi extends BasicApi implements Runnable, Tag {

    private String url;

    public void set(int pid, Context ctx) {
        this.url = Utils.getCompleteApiUrl(ctx, R.string.api_get_post, new String[]{pid + ""});
    }

    @Override
    public void run() {
        callUrl(url);
    }

    @Override
    protected void onResponseReceived(InputStream stream) {
        try {
            String response = getString(stream);
            // A body that is not a JSON object, or that Post.parse rejects, goes to onError.
            onPost(Post.parse(new JsonParser().parse(response).getAsJsonObject()));
        } catch (Exception e) {
            onError(e);
        }
    }

    public abstract void onPost(Post post);
}
