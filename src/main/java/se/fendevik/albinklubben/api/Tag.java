/*
 * Adds JSON field names for post, comment, media and user requests and replies to the keys
 * inherited from BasicTag. Every API class here implements it, directly or through its parent, so
 * the names can be used unqualified.
 */
package se.fendevik.albinklubben.api;

import se.jalvadex.api.BasicTag;

public interface Tag extends BasicTag {

    String MEDIA_DETAILS = "media_details";
    String SIZES = "sizes";
    String THUMBNAIL = "thumbnail";
    String SOURCE_URL = "source_url";
    String POST_TEXT = "post_text";
    String POST = "post";
    String FEATURED_MEDIA = "featured_media";
    String FEATURED_IMAGE_URL = "featured_image_thumbnail_url";
    String CONTENT = "content";
    String AUTHOR_NAME = "author_name";
    String AUTHOR = "author";
    String AVATAR_URLS = "avatar_urls";
    String RENDERED = "rendered";
    String COMMENTS = "comments";
    String FORMAT = "format";
    String CATEGORIES = "categories";
}
