/*
 * Holds one comment on a post and builds it from a JSON object whose keys are the Tag constants.
 * parse reads the id, post id, author id, author name and date directly, and turns the rendered
 * HTML content into plain text.
 */
package se.fendevik.albinklubben.post;

import android.text.Html;

import com.google.gson.JsonObject;

import se.fendevik.albinklubben.api.Tag;

public class Comment implements Tag {
	private int id, pid, aid;
	private String author, date, comment;

	public Comment(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getPostId() {
		return pid;
	}

	public void setPostId(int pid) {
		this.pid = pid;
	}

	public int getAuthorId() {
		return aid;
	}

	public void setAuthorId(int aid) {
		this.aid = aid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public static Comment parse(JsonObject jObj) {
		Comment c = new Comment(jObj.get(ID).getAsInt());
		c.setPostId(jObj.get(POST).getAsInt());
		c.setAuthorId(jObj.get(AUTHOR).getAsInt());
		c.setAuthor(jObj.get(AUTHOR_NAME).getAsString());
		c.setDate(jObj.get(DATE).getAsString());
		// The content is nested: it is the RENDERED string inside the CONTENT object. Literal
		// backslash-n pairs are removed, then Html.fromHtml drops the markup and toString() keeps
		// only the text. With Gson, a missing key makes get() return null, so every key read here
		// must be present.
		String val = jObj.get(CONTENT).getAsJsonObject().get(RENDERED).getAsString();
		c.setComment(Html.fromHtml(val.replace("\\n", "")).toString());
		return c;
	}
}
