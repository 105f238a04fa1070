/*
 * Binds Comment items to recycled comment_row views for a list. Each row shows the author, the
 * first ten characters of the date and the comment text. The text is blue when the comment's
 * author id equals the given user's id, and dark gray otherwise.
 */
package se.fendevik.albinklubben.post;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.List;

import se.jalvadex.log.Log;
import se.fendevik.albinklubben.R;
import se.fendevik.albinklubben.utils.User;

public class CommentAdapter extends ArrayAdapter<Comment> {
    private User user;

    public CommentAdapter(Context context, List<Comment> comments, User user) {
        // -1 is passed as the resource id because getView inflates its own layout instead of using
        // ArrayAdapter's default text view.
        super(context, -1, comments);
        this.user = user;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.comment_row, null);
        }

        Comment c = getItem(position);
        TextView author = v.findViewById(R.id.author);
        author.setText(c.getAuthor());
        TextView date = v.findViewById(R.id.date);
        // substring(0, 10) keeps only the leading ten characters, so the date string needs at
        // least that many; "2020-05-01T10:00:00" shows as "2020-05-01".
        date.setText(c.getDate().substring(0, 10));

        TextView comment = v.findViewById(R.id.comment);
        comment.setText(c.getComment());
        Log.i(c.getComment());
        // The color is set in both branches because a recycled row keeps the color from its
        // previous comment.
        if (c.getAuthorId() == user.getId()) {
            comment.setTextColor(ActivityCompat.getColor(getContext(), R.color.blue));
        } else {
            comment.setTextColor(Color.DKGRAY);
        }

        return v;
    }
}
