/*
 * Shared string keys for common fields such as id, title, slug and url; interface fields are
 * implicitly static final.
 */
package se.jalvadex.api;

public interface BasicTag {

	public final String ID = "id";
	public final String DATE = "date";
	public final String STATUS = "status";
	public final String TITLE = "title";
	public final String SLUG = "slug";
	public final String NAME = "name";
	public final String LINK = "link";
	public final String DESCRIPTION = "description";
	public final String URL = "url";
}
