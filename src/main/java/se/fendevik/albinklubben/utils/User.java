/*
 * Holds the member's profile and Basic credentials, and keeps them in Preferences under the "user"
 * prefix. setLoggedIn writes every field and commits. getLoggedIn rebuilds a User from the same
 * keys, and logout clears them, so all three methods must share the same eight key names. The
 * fields set by the setters only reach storage when setLoggedIn is called afterwards.
 */
package se.fendevik.albinklubben.utils;

import android.util.Base64;

import se.jalvadex.Preference.Preferences;

/**
 * The member logged in to the site. Stored in Preferences under the prefix "user", with the Basic
 * credentials that every API sends after "Basic ".
 */
public class User {
    private static final String PREFIX = "user";

    private int id;
    private String name;
    private String url;
    private String desc;
    private String link;
    private String slug;
    private String avatarUrl;
    private String header;

    public User(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Encodes "uname:passwd", so "user:pass" becomes "dXNlcjpwYXNz".
     */
    public void saveHeader(String uname, String passwd) {
        // getBytes uses the platform's default charset. NO_WRAP keeps the result on one line with
        // no trailing newline, so it can sit inside a header value.
        header = Base64.encodeToString((uname + ":" + passwd).getBytes(), Base64.NO_WRAP);
    }

    public String getHeader() {
        return header;
    }

    public void setLoggedIn(Preferences pref) {
        // The id is stored as text and parsed back in getLoggedIn; its presence is what marks a
        // member as logged in.
        pref.set("id", PREFIX, id + "");
        pref.set("name", PREFIX, name);
        pref.set("url", PREFIX, url);
        pref.set("desc", PREFIX, desc);
        pref.set("link", PREFIX, link);
        pref.set("slug", PREFIX, slug);
        pref.set("avatar_url", PREFIX, avatarUrl);
        pref.set("header", PREFIX, header);
        pref.commit();
    }

    /**
     * Returns null when nobody is logged in.
     */
    public static User getLoggedIn(Preferences pref) {
        String id = pref.get("id", PREFIX);
        // Only the id key decides this; the other keys may still come back null.
        if (id == null) {
            return null;
        }

        // A stored id that is not a number makes parseInt throw NumberFormatException.
        User user = new User(Integer.parseInt(id));
        user.name = pref.get("name", PREFIX);
        user.url = pref.get("url", PREFIX);
        user.desc = pref.get("desc", PREFIX);
        user.link = pref.get("link", PREFIX);
        user.slug = pref.get("slug", PREFIX);
        user.avatarUrl = pref.get("avatar_url", PREFIX);
        user.header = pref.get("header", PREFIX);
        return user;
    }

    /**
     * A null value removes the stored key.
     */
    public void logout(Preferences pref) {
        // This key list must match the keys written in setLoggedIn, or a stale value outlives the
        // logout.
        for (String key : new String[]{"id", "name", "url", "desc", "link", "slug", "avatar_url", "header"}) {
            pref.set(key, PREFIX, null);
        }
        pref.commit();
    }
}
