/*
 * Holds one post's fields and builds them from a Gson JsonObject in parse, using the key constants
 * inherited from Tag. update copies one post's content into another that keeps its own id.
 */
package se.fendevik.albinklubben.utils;

import com.google.gson.JsonObject;

import se.fendevik.albinklubben.api.Tag;

public class Post implements Tag {
    /**
     * Set only by the constructor; no setter exists, so it stays fixed for the object's lifetime.
     */
    private int id;
    /**
     * Stays 0 when parse finds no AUTHOR key.
     */
    private int aid;
    private String date;
    private String desc;
    private String title;
    private String image;
    private String author;
    private String comments;

    public Post(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getId() {
        return id;
    }
    public void setAuthorId(int aid){
        this.aid = aid;
    }
    public int getAuthorId(){
        return this.aid;
    }

    /**
     * Copies every content field except id and aid, so this object keeps its identity and author
     * id.
     */
    public void update(Post post){
        this.date = post.date;
        this.title = post.title;
        this.author = post.author;
        this.image = post.image;
        this.desc = post.desc;
        this.comments = post.comments;
    }

    /**
     * Requires ID, DATE and TITLE keys; any optional key that is absent leaves its field null.
     */
    public static Post parse(JsonObject obj){
        Post post = new Post(obj.get(ID).getAsInt());
        post.setDate(obj.get(DATE).getAsString());
        if(obj.has(AUTHOR_NAME)) {
            post.setAuthor(obj.get(AUTHOR_NAME).getAsString());
        }
        if(obj.has(AUTHOR)){
            post.setAuthorId(obj.get(AUTHOR).getAsInt());
        }
        if(obj.has(FEATURED_IMAGE_URL)) {
            post.setImage(obj.get(FEATURED_IMAGE_URL).getAsString());
        }
        if(obj.has(POST_TEXT)) {
            post.setDesc(obj.get(POST_TEXT).getAsString());
        }
        // The TITLE value is itself an object, and the title text is read from its RENDERED
        // member.
        post.setTitle(obj.get(TITLE).getAsJsonObject().get(RENDERED).getAsString());
        if(obj.has(COMMENTS)){
            post.setComments(obj.get(COMMENTS).getAsString());
        }
        return post;
    }
}
