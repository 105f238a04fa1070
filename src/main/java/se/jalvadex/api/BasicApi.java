/*
 * Base for HTTP clients: subclasses may add headers in setHeaders, may decline the body in
 * onConnection, and get the body stream in onResponseReceived, followed by onDone or onError.
 * callUrl sends a default GET, while the two postData variants send a URL-encoded map or a raw
 * string body. The volatile interrupted flag is cleared as each request starts and can be set from
 * another thread with interrupt(). Every request catches any exception and hands it to onError
 * instead of throwing.
 */
package se.jalvadex.api;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import se.jalvadex.DB.DB;
import se.jalvadex.log.Log;

public abstract class BasicApi {

	/**
	 * One static Gson instance shared by every subclass.
	 */
	protected static Gson gson = new Gson();
	protected volatile boolean interrupted = false;
	/**
	 * Connect timeout in milliseconds for callUrl and the string postData; the map postData sets
	 * its own 15000 connect and 10000 read timeouts.
	 */
	protected int timeout = 20000;
	/**
	 * Flag for subclasses, set through toBeSaved.
	 */
	protected boolean save = false;
	protected DB dbb;

	public BasicApi(){
		
	}
	
	public BasicApi(DB dbb){
		this.dbb = dbb;
	}
	
	public void toBeSaved(){
		save = true;
	}

	public void toBeSaved(boolean save){
		this.save = save;
	}

	public void interrupt() {
		interrupted = true;
	}
	
	public boolean interrupted(){
		return interrupted;
	}

	/**
	 * Only a connect timeout is set; getInputStream sends the request. onDone runs even when
	 * onConnection declines or the request is interrupted, but not after an exception.
	 */
	public void callUrl(String url) {
		try {
			// Cleared first so an interrupt() left over from an earlier request does not cancel
			// this one.
			interrupted = false;
			URL service = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) service
					.openConnection();
			connection.setConnectTimeout(timeout);
			HashMap<String, String> properties = setHeaders();
			// Headers are added rather than replaced, so they sit beside any the connection
			// already carries.
			for(String key : properties.keySet().toArray(new String[]{})){
				connection.addRequestProperty(key, properties.get(key));
			}
			// Returning false from onConnection disconnects without calling onResponseReceived.
			if (onConnection(connection)) {
				InputStream stream = connection.getInputStream();
				// An interrupt() that arrives while connecting drops the response instead of
				// passing it on.
				if (!interrupted)
					onResponseReceived(stream);
				else
					connection.disconnect();
			} else {
				connection.disconnect();
			}

			
			onDone();
		} catch (Exception e) {
			onError(e);
		}

	}
	
	/**
	 * By default no extra headers are sent; subclasses override this to add headers to every
	 * request.
	 */
	protected HashMap<String, String> setHeaders() {
		return new HashMap<String, String>();
	}

	/**
	 * Unlike the other requests, this one never checks interrupted and calls onDone only when
	 * onConnection returns true.
	 */
	public void postData(String url, HashMap<String, String> parameters){
		interrupted = false;
		
        try {
            URL obj = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();

            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            HashMap<String, String> properties = setHeaders();
            for(String key : properties.keySet().toArray(new String[]{})){
            	conn.setRequestProperty(key, properties.get(key));
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
			// HashMap order is unspecified, so the parameters appear in the body in no fixed
			// order.
			for (String key : parameters.keySet().toArray(new String[] {})) {				
				params.add(new BasicNameValuePair(key, parameters.get(key)));
			}

            // getOutputStream already opens the connection, so the later connect() has no further
            // effect; the body is fully written before onConnection sees the response.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(params));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();
 			if (onConnection(conn)) {
				InputStream stream = conn.getInputStream();
				onResponseReceived(stream);
				onDone();
 			}
		} catch (Exception e) {
            Log.ex(e);
			onError(e);
		}
	}

    /**
     * Joins the pairs as name=value separated by &, with each side URL-encoded as UTF-8; for
     * example, a="x y" and b="1&2" give a=x+y&b=1%262, and an empty list gives "".
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params)
        {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

	/**
	 * Sends parameters exactly as given; when contentType is not null, "; charset=UTF-8" is
	 * appended, so "application/json" becomes "application/json; charset=UTF-8".
	 */
	public void postData(String url, String parameters,
			String contentType) {
		try {
			interrupted = false;
			URL service = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) service
					.openConnection();
			connection.setConnectTimeout(timeout);
			if (contentType != null) {
				contentType += "; charset=UTF-8";
				connection.setRequestProperty("Content-type", contentType);
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			HashMap<String, String> properties = setHeaders();
			for(String key : properties.keySet().toArray(new String[]{})){
				connection.addRequestProperty(key, properties.get(key));
			}
			OutputStreamWriter writer = new OutputStreamWriter(
					connection.getOutputStream());
			writer.write(parameters);
			writer.close();
			
			connection.connect();
			if (onConnection(connection)) {
				InputStream stream = connection.getInputStream();
				if (!interrupted)
					onResponseReceived(stream);
				else
					connection.disconnect();
			} else {
				connection.disconnect();
			}
			onDone();
		} catch (Exception e) {
            Log.ex(e);
			onError(e);
		}
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks, then closes it and decodes the bytes as one;
	 * an empty stream returns "".
	 */
	protected String getString(InputStream stream) throws IOException{
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read = 0;
		while ((read = stream.read(buffer)) != -1) {
			response.write(buffer, 0, read);
		}
		stream.close();
		// The bytes are decoded with the platform default charset.
		return response.toString();
	}
	
	/**
	 * Hook called before the body is read; a subclass can inspect the connection, for example its
	 * response code, and return false to skip the body.
	 */
	protected boolean onConnection(HttpURLConnection connection){
		return true;
	}
	
	protected abstract void onResponseReceived(InputStream stream);
	protected abstract void onDone();
	protected abstract void onError(Exception error);
}
