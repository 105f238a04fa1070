/*
 * Tests of BasicApi against a small HTTP server that runs for each test and echoes the request.
 * Its answer is the method, the Content-type and X-Club headers, and the body, with spaces between
 * them. The Api subclass records each callback into calls in the order they arrive. The checks
 * therefore test the request sent and the order of response, done and error in one list.
 * SaveCrashApi is checked on a second path whose handler keeps the posted body.
 */
package se.jalvadex.api;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Against a small server of the test's own on this machine, which answers with what it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BasicApiTest {
    private HttpServer server;
    private String url;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getFirst gives null for a header not sent, and string joining writes it as "null".
            // The plain GET therefore echoes as "GET null albin ".
            String request = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-type")
                    + " " + exchange.getRequestHeaders().getFirst("X-Club") + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = request.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Every header comes from setHeaders. Responses are read into text, and a read failure is
     * stored as the exception's text in place of the answer.
     */
    private static class Api extends BasicApi {
        final List<String> calls = new ArrayList<>();

        @Override
        protected HashMap<String, String> setHeaders() {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-Club", "albin");
            return headers;
        }

        @Override
        protected void onResponseReceived(InputStream stream) {
            try {
                calls.add(getString(stream));
            } catch (Exception e) {
                calls.add(e.toString());
            }
        }

        @Override
        protected void onDone() {
            calls.add("done");
        }

        @Override
        protected void onError(Exception error) {
            calls.add("error");
        }
    }

    @Test
    public void getFormPostAndJsonPostSendHeadersAndReportBack() {
        Api api = new Api();
        // The calls list is checked right after these calls, so each call is expected to have
        // reported back by the time it returns.
        api.callUrl(url);
        HashMap<String, String> form = new HashMap<>();
        // The space is form-encoded as "+".
        form.put("a", "x y");
        api.postData(url, form);
        api.postData(url, "{\"b\":1}", "application/json");
        // the answer's byte 1023 starts the two bytes of the first letter
        String text = "x".repeat(986) + "\u00e5\u00e4\u00f6";
        api.postData(url, text, "text/plain");
        // Nothing listens on port 1, so the call fails: "error" is recorded and no "done".
        api.callUrl("http://127.0.0.1:1/closed");

        assertEquals(List.of("GET null albin ", "done",
                "POST application/x-www-form-urlencoded albin a=x+y", "done",
                "POST application/json; charset=UTF-8 albin {\"b\":1}", "done",
                "POST text/plain; charset=UTF-8 albin " + text, "done",
                "error"), api.calls);
    }

    @Test
    public void saveCrashApiPostsTheLogAsAFormField() throws Exception {
        List<String> logs = new ArrayList<>();
        server.createContext("/crash", exchange -> {
            logs.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // -1 sends the answer with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        new SaveCrashApi(url.replace("/api", "/crash"), "NullPointerException at line 7").run();
        // The log is sent as the form field "log", with its spaces encoded as "+".
        assertEquals(List.of("log=NullPointerException+at+line+7"), logs);
    }
}
