/*
 * Posts a crash log as the form field "log" to the given URL when run, for example on a background
 * thread; the response is read and discarded, and errors are ignored.
 */
package se.jalvadex.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class SaveCrashApi extends BasicApi implements Runnable {

    private String url;
    private String log;
    public SaveCrashApi(String url, String log){
        this.url = url;
        this.log = log;
    }

    @Override
    public void run() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("log", log);
        postData(url, parameters);
    }

    @Override
    protected void onResponseReceived(InputStream stream) {
        try {
            // Reading drains and closes the stream; the text is discarded.
            getString(stream);
        } catch (IOException e) {

        }
    }

    @Override
    protected void onDone() {

    }

    @Override
    protected void onError(Exception e) {

    }
}
