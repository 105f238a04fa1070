/*
 * Reuses the comment-posting screen for editing. Tapping a comment in the inherited list is
 * ignored unless the logged-in user wrote it; otherwise a dialog asks for confirmation. On yes,
 * the comment's id is stored in cid and its text is copied into the input field.
 */
package se.fendevik.albinklubben.post;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import se.jalvadex.log.Log;
import se.fendevik.albinklubben.R;

public class UpdateCommentActivity extends PostCommentActivity
{

	public static final String COMMENT = "comment";
	/**
	 * The id of the comment chosen for editing; it is set only when the user confirms the dialog.
	 */
	private int cid;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Set after super.onCreate, so it replaces any item click listener that was set there.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				Comment c = (Comment) list.getAdapter().getItem(position);
				Log.i(c.getAuthorId()+" - "+user.getId());
				if(c.getAuthorId() == user.getId())
					confirmCommentUpdate(c);
			}
		});
	}
	
	private void confirmCommentUpdate(final Comment c)
	{
		new AlertDialog.Builder(this).setMessage(R.string.confirm_update_comment)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				cid = c.getId();
				comment.setText(c.getComment());
			}
		}).setNegativeButton(R.string.no, null).show();
	}
}
