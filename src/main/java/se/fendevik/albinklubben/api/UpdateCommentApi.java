/*
 * Edits an existing comment by sending the PostCommentApi body to the comment URL with the comment
 * id appended, so id 7 targets "<comment URL>/7".
 */
package se.fendevik.albinklubben.api;

import android.content.Context;

import se.jalvadex.Utils;
import se.fendevik.albinklubben.R;

public abstract class UpdateCommentApi extends PostCommentApi {

    /**
     * Overridden with an empty body, so this form stores nothing; the six-argument set below is
     * the one that prepares a request.
     */
    @Override
    public void set(int authorId, int pid, String authHeader, String content, Context ctx) {

    }

    public void set(int commentId, int authorId, int pid, String authHeader, String content, Context ctx) {
        super.set(authorId, pid, authHeader, content, ctx);
        this.url = Utils.getCompleteApiUrl(ctx, R.string.api_post_comment) + "/" + commentId;
    }
}
