/*
 * Deletes one post by requesting the single-post URL with the method switched to DELETE in
 * onConnection. set must run before run, because it builds the URL from the id and stores the
 * Basic auth value that setHeaders sends.
 */
package se.fendevik.albinklubben.api;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.HashMap;

import se.jalvadex.Utils;
import se.jalvadex.api.BasicApi;
import se.jalvadex.log.Log;
import se.fendevik.albinklubben.R;

/**
 * Sends a DELETE to the single-post URL for id. The response is only logged, and there is no
 * success callback.
 */
public abstract class DeletePostApi extends BasicApi implements Runnable, Tag {

    private int id;
    private String authHeader;
    private String url;

    public void set(Context context, int id, String authHeader) {
        this.id = id;
        this.authHeader = authHeader;
        // Uses the same URL template as fetching a post, with the id as its only argument, so the
        // HTTP method is what makes this request a delete.
        this.url = Utils.getCompleteApiUrl(context, R.string.api_get_post, new String[]{id + ""});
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
    protected boolean onConnection(HttpURLConnection conn) {
        try {
            conn.setRequestMethod("DELETE");
        } catch (ProtocolException e) {
            // Returns false only if the connection rejects DELETE; otherwise it returns true once
            // the method is switched.
            return false;
        }
        return true;
    }

    @Override
    protected void onResponseReceived(InputStream stream) {
        try {
            String response = getString(stream);
            Log.i(response);
        } catch (Exception e) {
            onError(e);
            Log.i("error");
        }
    }
}
