/*
 * Routes every request through one synchronized handler. Stored uploads are returned as kept, and
 * post and comment reads need no login. Every other call first checks the Basic credentials
 * against the members read at start, then checks the item's author.
 */
package wordpress;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the club's WordPress site, which can't be had here: an HTTPS server on this machine
 * that serves the part of WordPress's REST API (v2, under /wp-json) that the app calls. Members and
 * their passwords are read from stubs/site/members.csv; posts, comments and uploads are kept in
 * memory. Basic authorization is checked on users/me and on every write.
 */
public class Site {
    public static final int PORT = 8443;
    private static final Pattern ROUTE = Pattern.compile("/wp-json/wp/v2/(users/me|posts|comments|media)(?:/(\\d+))?");

    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<Integer, Entry> posts = new LinkedHashMap<>();
    private final Map<Integer, Entry> comments = new LinkedHashMap<>();
    private final Map<Integer, String> media = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private int lastId;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("The site's stand-in serves https://localhost:" + PORT + "/wp-json");
    }

    /**
     * Serves on PORT with the certificate in target/site.p12; one that serves there already is
     * left to serve.
     */
    public static void start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/site.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException e) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        Site site = new Site();
        for (String line : Files.readAllLines(Paths.get("stubs/site/members.csv"))) {
            String[] f = line.split(",");
            if (!line.startsWith("#")) {
                site.members.put(f[1], new Member(Integer.parseInt(f[0]), f[1], f[2], f[3]));
            }
        }
        server.createContext("/", exchange -> {
            try {
                site.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                site.send(exchange, 500, error("internal", e.toString()));
            }
        });
        server.start();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String base = "https://" + ex.getRequestHeaders().getFirst("Host");
        if (method.equals("GET") && path.startsWith("/wp-content/uploads/") && uploads.containsKey(path)) {
            byte[] data = uploads.get(path);
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
            return;
        }
        Matcher m = ROUTE.matcher(path);
        if (!m.matches()) {
            send(ex, 404, error("rest_no_route", "No route was found matching the URL and request method."));
            return;
        }
        String type = m.group(1);
        Integer id = m.group(2) == null ? null : Integer.valueOf(m.group(2));
        Map<Integer, Entry> entries = type.equals("posts") ? posts : comments;
        Entry entry = id == null ? null : entries.get(id);

        if (method.equals("GET") && !type.equals("users/me") && !type.equals("media")) {
            if (id != null) {
                send(ex, entry == null ? 404 : 200, entry == null ? error("rest_post_invalid_id", "Invalid ID.") : json(entry, base));
                return;
            }
            String query = ex.getRequestURI().getQuery();
            String post = query != null && query.startsWith("post=") ? query.substring(5) : null;
            List<Entry> found = new ArrayList<>();
            // Every matching entry comes back in one list, with no paging, and only a query that
            // begins with post= filters it. WordPress pages its lists, ten items by default, and
            // reads its other query parameters too.
            for (Entry e : entries.values()) {
                if (post == null || post.equals(e.post + "")) {
                    found.add(e);
                }
            }
            // posts newest first, as WordPress lists them; comments in the order written
            if (type.equals("posts")) {
                Collections.reverse(found);
            }
            JsonArray list = new JsonArray();
            for (Entry e : found) {
                list.add(json(e, base));
            }
            send(ex, 200, list);
            return;
        }

        Member member = authorized(ex.getRequestHeaders().getFirst("Authorization"));
        if (member == null) {
            send(ex, 401, error("rest_not_logged_in", "You are not currently logged in."));
        } else if (type.equals("users/me") && method.equals("GET")) {
            send(ex, 200, json(member, base));
        } else if (type.equals("media") && method.equals("POST") && id == null) {
            upload(ex, base);
        } else if (id != null && entry == null) {
            send(ex, 404, error("rest_post_invalid_id", "Invalid ID."));
        } else if (entry != null && entry.author != member) {
            send(ex, 403, error("rest_cannot_edit", "Sorry, you are not allowed to edit this item."));
        } else if (entry != null && method.equals("DELETE") && type.equals("posts")) {
            // The post and its comments are removed at once, whereas WordPress without force=true
            // moves a post to the trash and returns it with status trash. A DELETE on a comment
            // gets 404 here, though WordPress deletes comments.
            posts.remove(id);
            comments.values().removeIf(c -> c.post == entry.id);
            send(ex, 200, json(entry, base));
        } else if (method.equals("POST")) {
            JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // A new post is listed at once, as nothing here keeps a status, while WordPress makes
            // a post created without one a draft.
            Entry e = entry != null ? entry : new Entry(++lastId, member);
            if (type.equals("comments") && entry == null) {
                Entry post = posts.get(body.has("post") ? body.get("post").getAsInt() : 0);
                if (post == null) {
                    send(ex, 400, error("rest_comment_invalid_post_id", "Sorry, you are not allowed to create this comment without a post."));
                    return;
                }
                e.post = post.id;
            }
            if (body.has("title")) {
                e.title = body.get("title").getAsString();
            }
            if (body.has("content")) {
                e.content = body.get("content").getAsString();
            }
            if (body.has("featured_media")) {
                e.media = body.get("featured_media").getAsInt();
            }
            entries.put(e.id, e);
            send(ex, entry == null ? 201 : 200, json(e, base));
        } else {
            send(ex, 404, error("rest_no_route", "No route was found matching the URL and request method."));
        }
    }

    private Member authorized(String header) {
        try {
            String[] credentials = new String(Base64.getDecoder().decode(header.substring("Basic ".length())), StandardCharsets.UTF_8).split(":", 2);
            Member member = members.get(credentials[0]);
            return member != null && member.password.equals(credentials[1]) ? member : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Keeps the multipart request's file part; the file is then served under /wp-content/uploads.
     */
    private void upload(HttpExchange ex, String base) throws IOException {
        String boundary = "--" + ex.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("filename=\"([^\"]+)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (name.find()) {
                int id = ++lastId;
                String path = "/wp-content/uploads/" + id + "-" + name.group(1);
                uploads.put(path, part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                media.put(id, path);
                JsonObject json = new JsonObject();
                json.addProperty("id", id);
                json.addProperty("source_url", base + path);
                // The reply holds only id and source_url, far less than the media item WordPress
                // returns.
                send(ex, 201, json);
                return;
            }
        }
        send(ex, 400, error("rest_upload_no_data", "No data supplied."));
    }

    private JsonObject json(Entry e, String base) {
        JsonObject json = new JsonObject();
        json.addProperty("id", e.id);
        json.addProperty("date", e.date);
        json.addProperty("author", e.author.id);
        json.addProperty("author_name", e.author.name);
        if (e.post == 0) {
            JsonObject title = new JsonObject();
            title.addProperty("rendered", escape(e.title));
            json.add("title", title);
            json.addProperty("post_text", e.content);
            json.addProperty("comments", comments.values().stream().filter(c -> c.post == e.id).count());
            if (media.containsKey(e.media)) {
                json.addProperty("featured_media", e.media);
                json.addProperty("featured_image_thumbnail_url", base + media.get(e.media));
            }
        } else {
            json.addProperty("post", e.post);
            JsonObject content = new JsonObject();
            content.addProperty("rendered", "<p>" + escape(e.content) + "</p>\n");
            json.add("content", content);
        }
        return json;
    }

    private JsonObject json(Member member, String base) {
        JsonObject json = new JsonObject();
        json.addProperty("id", member.id);
        json.addProperty("name", member.name);
        json.addProperty("url", "");
        json.addProperty("description", "");
        json.addProperty("link", base + "/author/" + member.login + "/");
        json.addProperty("slug", member.login);
        JsonObject avatars = new JsonObject();
        // Only the 96 size is given, where WordPress lists 24, 48 and 96.
        avatars.addProperty("96", base + "/wp-content/uploads/avatar-" + member.login + ".png");
        json.add("avatar_urls", avatars);
        return json;
    }

    private static JsonObject error(String code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        return json;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void send(HttpExchange ex, int code, JsonElement json) throws IOException {
        byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static class Member {
        final int id;
        final String login, password, name;

        Member(int id, String login, String password, String name) {
            this.id = id;
            this.login = login;
            this.password = password;
            this.name = name;
        }
    }

    /**
     * A post, or a comment on the post with the id post.
     */
    private static class Entry {
        final int id;
        final Member author;
        final String date = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        int post;
        int media;
        String title, content;

        Entry(int id, Member author) {
            this.id = id;
            this.author = author;
        }
    }
}
