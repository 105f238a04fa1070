/*
 * Wraps the numeric id of an item in the site's media library, which parse reads from the ID
 * member of a Gson object.
 */
package se.fendevik.albinklubben.utils;

import com.google.gson.JsonObject;

import se.fendevik.albinklubben.api.Tag;

/**
 * A file uploaded to the site's media library.
 */
public class Media implements Tag {
    private int id;

    public Media(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static Media parse(JsonObject obj) {
        return new Media(obj.get(ID).getAsInt());
    }
}
