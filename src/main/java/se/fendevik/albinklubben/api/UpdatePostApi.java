/*
 * Edits an existing post. The seven-argument set fills every field through CreatePostApi.set and
 * then appends the post id, so id 12 targets "<create URL>/12". The inherited five-argument form
 * is emptied, while run and reply handling are inherited unchanged.
 */
package se.fendevik.albinklubben.api;

import android.content.Context;

public abstract class UpdatePostApi extends CreatePostApi {

    public void set(int postId, int authorId, int mid, String title, String content, String authHeader, Context ctx) {
        super.set(authorId, mid, title, content, authHeader, ctx);
        this.url += "/" + postId;
    }

    @Override
    public void set(int authorId, int mid, String title, String content, String authHeader, Context ctx) {
    }
}
