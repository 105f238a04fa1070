/*
 * Uploads a local file as a multipart request with Basic auth and reports the created media item
 * through onMedia, or any failure through onError. The class does not extend BasicApi, so it
 * declares onError itself and runs the HTTP exchange directly with the HttpRequest library in run.
 * run2 takes a separate route through Apache HttpClient and only logs the reply. set must be
 * called first to supply the auth value, file path, display name, content type and URL.
 */
package se.fendevik.albinklubben.api;

import android.content.Context;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

import se.jalvadex.Utils;
import se.jalvadex.log.Log;
import se.fendevik.albinklubben.R;
import com.github.kevinsawicki.http.HttpRequest;
import se.fendevik.albinklubben.utils.Media;

public abstract class UploadMediaApi implements Runnable, Tag {

    private String authHeader;
    private String url;
    private String cType;
    private InputStream data;
    private String file;
    private String fName;

    public void set(String authHeader, String fName, String type, String file, Context ctx) {
        this.authHeader = authHeader;
        this.cType = type;
        this.file = file;
        this.fName = fName;
        this.url = Utils.getCompleteApiUrl(ctx, R.string.api_upload_media);
    }

    /**
     * Sends the file as image/jpeg with a fixed title of "test" in browser-compatible multipart
     * mode and logs the raw response body. It never calls onMedia or onError, and exceptions are
     * only printed.
     */
    public void run2() {
        try {
            HttpClient client = new DefaultHttpClient();

            final HttpPost post = new HttpPost(url);
            FileBody fb2 = new FileBody(new File(file), ContentType.create("image/jpeg"));

            FormBodyPart bodyPart = new FormBodyPart("file", fb2) {
                @Override
                protected void generateContentDisp(ContentBody body) {
                    String filename = "; filename=\"" + UploadMediaApi.this.fName + ".png" + "\"";
                    String name = getName();
                    addField("Content-Disposition", "form-data; name=\"" + name + "\"" + filename);
                }
            };

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addPart("file", fb2);
            builder.addTextBody("title", "test");

            post.setEntity(builder.build());
            post.addHeader("Authorization", "Basic " + authHeader);
            Log.i("Here2");

            Log.i(IOUtils.toString(client.execute(post).getEntity().getContent()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            // The library writes the multipart body as parts are added, and the request completes
            // when code() first reads the status.
            HttpRequest req = HttpRequest.post(url);
            req.authorization("Basic " + authHeader);
            // The part is sent under fName with the given type, e.g. "photo.jpg" as image/jpeg.
            req.part("file", fName, cType, new File(file));
            req.part("title", "test");

            // Only 201 Created counts as success. Any other status, even 200, is reported as an
            // upload failure and the body is not parsed.
            if (req.code() == HttpURLConnection.HTTP_CREATED) {
                StringWriter stringWriter = new StringWriter();
                req.receive(stringWriter);
                onMedia(Media.parse(new JsonParser().parse(stringWriter.toString()).getAsJsonObject()));
            } else {
                onError(new Exception("Unable to upload."));
            }

            // After either branch, the body is read again into a throwaway writer and the status
            // is logged.
            req.receive(new StringWriter());
            Log.i(req.code() + " - " + req.toString());
        } catch (Exception e) {
            // Covers file, network and parsing errors, including a 201 reply whose body is not a
            // JSON object.
            onError(e);
        }
    }

    public abstract void onError(Exception e);

    public abstract void onMedia(Media media);
}
