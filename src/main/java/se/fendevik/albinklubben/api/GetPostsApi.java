/*
 * Fetches the post list and passes it to onPosts as Post objects, in the order the server returned
 * them. The URL is fixed in the constructor from a resource. set only supplies the Basic auth
 * value that setHeaders adds to the request, and it must be called before run.
 */
package se.fendevik.albinklubben.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import se.jalvadex.Utils;
import se.jalvadex.api.BasicApi;
import se.fendevik.albinklubben.R;
import se.fendevik.albinklubben.utils.Post;

public abstract class GetPostsApi extends BasicApi implements Runnable, Tag {

    private String authHeader;
    private String url;

    public GetPostsApi(Context ctx) {
        this.url = Utils.getCompleteApiUrl(ctx, R.string.api_get_posts);
    }

    public void set(String authHeader) {
        this.authHeader = authHeader;
    }

    @Override
    protected HashMap<String, String> setHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // If set was never called, authHeader is null and the header reads "Basic null".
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
            ArrayList<Post> posts = new ArrayList<>();

            for (int i = 0; i < len; i++) {
                // One bad element drops the whole result: the exception reaches onError and
                // onPosts is not called.
                posts.add(Post.parse(jsonArray.get(i).getAsJsonObject()));
            }

            onPosts(posts);

        } catch (Exception e) {
            onError(e);
        }
    }

    public abstract void onPosts(ArrayList<Post> posts);
}
