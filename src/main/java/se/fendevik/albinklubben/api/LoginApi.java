/*
 * Checks a user name and password against the login endpoint and, on success, builds a User from
 * the JSON it returns. The constructor fixes the URL, set stores the credentials, and setHeaders
 * encodes them as Basic auth. onConnection reports a non-200 status through
 * onIncorrectCredentials. onResponseReceived maps the reply's fields onto a User and passes it to
 * onLoggedIn.
 */
package se.fendevik.albinklubben.api;

import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import se.jalvadex.Utils;
import se.jalvadex.api.BasicApi;
import se.jalvadex.log.Log;
import se.fendevik.albinklubben.R;
import se.fendevik.albinklubben.utils.User;

public abstract class LoginApi extends BasicApi implements Runnable, Tag {

    private String uname;
    private String passwd;
    private String url;
    private String aheader;

    public LoginApi(Context ctx) {
        this.url = Utils.getCompleteApiUrl(ctx, R.string.api_login_user);
        this.aheader = ctx.getString(R.string.authorization_header);
    }

    public void set(String uname, String passwd) {
        this.uname = uname;
        this.passwd = passwd;
    }

    @Override
    protected HashMap<String, String> setHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // Encodes "uname:passwd", so "user:pass" becomes "dXNlcjpwYXNz".
        byte[] bytes = (uname + ":" + passwd).getBytes();
        headers.put("Authorization", "Basic " + Base64.encodeToString(bytes, Base64.NO_WRAP));
        return headers;
    }

    @Override
    public void run() {
        callUrl(url);
    }

    @Override
    protected boolean onConnection(HttpURLConnection conn) {
        try {
            // getResponseCode sends the request if it has not been sent yet. A non-200 status
            // calls onIncorrectCredentials, but the method still returns true, and an exception
            // while reading the status is swallowed and also returns true.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                onIncorrectCredentials();
            }
        } catch (Exception e) {
            return true;
        }

        return true;
    }

    @Override
    protected void onResponseReceived(InputStream stream) {
        try {
            String response = getString(stream);
            Log.i(response);
            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();

            // ID, NAME, URL, DESCRIPTION and LINK must all be present and non-null. If one is
            // missing, get returns null, the next call throws, and onLoggedIn is never reached.
            final User user = new User(jsonObject.get(ID).getAsInt());
            user.setName(jsonObject.get(NAME).getAsString());
            user.setUrl(jsonObject.get(URL).getAsString());
            user.setDesc(jsonObject.get(DESCRIPTION).getAsString());
            user.setLink(jsonObject.get(LINK).getAsString());

            if (jsonObject.has(SLUG)) {
                user.setSlug(jsonObject.get(SLUG).getAsString());
            }


            // Only the "96" entry of the avatar map is kept; a missing or null map leaves the
            // avatar unset.
            if (jsonObject.has(AVATAR_URLS) && !jsonObject.get(AVATAR_URLS).isJsonNull()) {
                user.setAvatarUrl(jsonObject.get(AVATAR_URLS).getAsJsonObject().get("96").getAsString());
            }


            onLoggedIn(user);
        } catch (Exception e) {
            // Failures here are only printed and are not passed to onError, so onLoggedIn is
            // simply not called.
            e.printStackTrace();
        }
    }

    public abstract void onLoggedIn(User user);

    public abstract void onIncorrectCredentials();

}
