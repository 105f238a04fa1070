package se.fendevik.albinklubben.post;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import com.google.gson.Gson;

import se.fendevik.albinklubben.R;
import se.fendevik.albinklubben.api.UpdatePostApi;
import se.fendevik.albinklubben.utils.Post;

/**
 * Reuses the add-post form to edit an existing post. The form is prefilled from the POST extra,
 * and save sends the update on a background thread. On success the updated post is returned as
 * JSON under POST with RESULT_OK, which is what PostDetailActivity reads; on failure the error
 * message is shown as a toast. Without the extra, the activity finishes.
 */
public class UpdatePostActivity extends AddPostActivity
{
	private UpdatePostApi _upApi;
	public static final String POST = "post";
	private Post _post;
	private Gson g = new Gson();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		overridePendingTransition(R.anim.slide_to_left_out_cur, R.anim.slide_to_left_cur_out);
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if(b != null && b.containsKey(POST))
		{
			_post = g.fromJson(b.getString(POST),Post.class);
			// The description is stored as HTML and shown formatted. What gets saved is the
			// field's text as HTML again.
			text.setText(Html.fromHtml(_post.getDesc()));
			header.setText(_post.getTitle());
			// The callbacks may run off the UI thread, so the toast, the result and finish are
			// posted to it with runOnUiThread.
			_upApi = new UpdatePostApi()
			{
				@Override
				public void onPostCreated(final Post p)
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Toast.makeText(getApplicationContext(), R.string.post_updated, Toast.LENGTH_SHORT).show();
							Intent i = new Intent();
							// The result uses the same POST key as the incoming extra.
							i.putExtra(POST, g.toJson(p));
							setResult(RESULT_OK,i);
							finish();
						}
					});
				}
				
				@Override
				protected void onError(final Exception e)
				{
					hideProgress();
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
				
				@Override
				protected void onDone()
				{
					hideProgress();
				}
			};
		}
		else
			finish();
	}
	
	@Override
	protected void save()
	{
		showProgress();
		// The title is trimmed, and the formatted body is turned back into HTML and trimmed before
		// it is sent, together with the post id, the user's id and auth header, and mid from the
		// parent form.
		_upApi.set(_post.getId(), user.getId(),mid, header.getText().toString().trim(), Html.toHtml(text.getText()).trim(),user.getHeader(),this);
		new Thread(_upApi).start();
	}
	
	@Override
	public void onPause()
	{
		// Sets the slide-out animation that matches the slide-in set in onCreate.
		overridePendingTransition(R.anim.slide_to_right_out_cur, R.anim.slide_to_right_cur_out);
		super.onPause();
	}
}
