/*
 * Shows one post passed in as JSON, loads its comments, and lets the post's author edit or delete
 * it. onCreate decodes the post, fills the header views through setData, and starts a comment
 * fetch on a background thread; the callback rebuilds the comment rows on the UI thread. A
 * broadcast receiver re-renders when a post update arrives and refetches comments when a new
 * comment is posted. Editing goes through UpdatePostActivity for a result, and the returned post
 * replaces _post. Without the POST_JSON extra the activity finishes at once and registers no
 * receiver.
 */
package se.fendevik.albinklubben.post;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.htmlcleaner.HtmlCleaner;

import se.jalvadex.Preference.Preferences;
import se.jalvadex.Utils;
import se.jalvadex.download.ImageDownloader;
import se.jalvadex.log.Log;
import se.jalvadex.utils.BaseActivity;
import se.fendevik.albinklubben.R;
import se.fendevik.albinklubben.api.DeletePostApi;
import se.fendevik.albinklubben.api.GetCommentsApi;
import se.fendevik.albinklubben.utils.Post;
import se.fendevik.albinklubben.utils.User;

/**
 * _post holds the currently shown post; setData, the menu and the comment fetch all read it, and
 * it is replaced on update broadcasts and edit results.
 */
public class PostDetailActivity extends BaseActivity
{

	private Post _post;

	/**
	 * EDIT and DELETE are menu item ids; UPDATE_POST is the request code that onActivityResult
	 * checks.
	 */
	private static final int EDIT = 1;
	private static final int UPDATE_POST = 2;
	private static final int UPDATE_COMMENT = 3;
	private static final int DELETE = 4;

	public static final String POST_JSON = "postJson";
	public static final String ACTION_POST_UPDATED = "com.albin25/post.updated";
	/**
	 * _from parses the post's date string and _to re-formats it for display, for example as day,
	 * month name and time.
	 */
	private SimpleDateFormat _from = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private SimpleDateFormat _to = new SimpleDateFormat("dd MMMM HH:mm");
	private ImageDownloader _imgd;
	private BroadcastReceiver _rec;

	private GetCommentsApi _gcApi;
	private User _u;

	private DeletePostApi _dpApi;

	private Gson g = new Gson();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Sets the slide-in animation before the content is shown; onPause sets the matching
		// slide-out.
		overridePendingTransition(R.anim.slide_to_left_out_cur, R.anim.slide_to_left_cur_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_detail);
		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey(POST_JSON))
		{
			_u = User.getLoggedIn(new Preferences(this));
			_post = g.fromJson(b.getString(POST_JSON),Post.class);
			_imgd = new ImageDownloader(this, 2000, 2000);
			try
			{
				// If the cache directory cannot be set up, the exception is ignored and the screen
				// still loads.
				_imgd.allowPersistentDiskCaching(Utils.getCacheDir(null, this, true,
						true));
			}
			catch (Exception e)
			{
			}
			// Must run after _imgd is created, because setData starts the image download through
			// it.
			setData();
			findViewById(R.id.comment).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(getApplicationContext(), PostCommentActivity.class);
					i.putExtra(PostCommentActivity.POST_ID, _post.getId());
					startActivity(i);
				}
			});

			// The receiver handles two actions independently: a post update carries the new post
			// JSON and re-renders the header, while a new comment triggers a fresh fetch.
			this._rec = new BroadcastReceiver()
			{
				
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if(intent.getAction().equals(ACTION_POST_UPDATED))
					{
						_post = g.fromJson(intent.getStringExtra(POST_JSON), Post.class);
						setData();
					}
					if(intent.getAction().equals(PostCommentActivity.ACTION_NEW_COMMENT))
						getData();
				}
			};
			IntentFilter f = new IntentFilter(ACTION_POST_UPDATED);
			f.addAction(PostCommentActivity.ACTION_NEW_COMMENT);
			this.registerReceiver(_rec, f);
			
			_gcApi = new GetCommentsApi()
			{
				@Override
				public void onComments(final ArrayList<Comment> comments)
				{
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							// An empty result leaves any rows already shown in place, because
							// addCommentView, which clears the layout, is never reached.
							if (!comments.isEmpty())
								addCommentView(comments);
						}
					});
				}

				@Override
				protected void onError(Exception e)
				{
					// Errors are not shown to the user; only the progress indicator is hidden.
					hideProgress();
				}

				@Override
				protected void onDone()
				{
					hideProgress();
				}
			};
			
			_dpApi = new DeletePostApi()
			{
				
				@Override
				protected void onError(Exception e)
				{
					
				}
				
				@Override
				protected void onDone()
				{
					
				}
			};
			getData();
		}
		else
			finish();
	}

	private void getData()
	{
		showProgress();
		// Authenticates with the header of the currently logged-in user and asks for the comments
		// of this post only.
		_gcApi.set(User.getLoggedIn(new Preferences(this)).getHeader(), _post.getId(),this);
		new Thread(_gcApi).start();
	}

	private void setData()
	{
		((TextView) findViewById(R.id.header)).setText(_post.getTitle());
		((TextView) findViewById(R.id.author)).setText(_post.getAuthor());
		((TextView) findViewById(R.id.comment)).setText(_post.getComments());
		// If the date cannot be parsed, the exception is ignored and the date view keeps its
		// previous text.
		try
		{
			((TextView) findViewById(R.id.date)).setText(_to.format(_from.parse(_post.getDate())));
		}
		catch (Exception e)
		{
		}
		((TextView) findViewById(R.id.desc)).setText(new HtmlCleaner().clean(_post.getDesc()).getText());
		ImageView image = (ImageView) findViewById(R.id.image);
		// The launcher icon is shown as a placeholder until the download replaces it.
		image.setImageResource(R.mipmap.ic_launcher);
		_imgd.download(_post.getImage(), image);
	}

	/**
	 * Replaces the rows with one per comment, each followed by a 1px light-gray divider. Your own
	 * comments are blue, others dark gray.
	 */
	private void addCommentView(ArrayList<Comment> data)
	{
		LinearLayout ll = (LinearLayout) findViewById(R.id.cl);
		ll.removeAllViews();
		View v = null;
		for (Comment c : data)
		{
			v = getLayoutInflater().inflate(R.layout.comment_row, null);
			((TextView) v.findViewById(R.id.author)).setText(c.getAuthor());
			((TextView) v.findViewById(R.id.date)).setText(c.getDate().substring(0,10));
			TextView tv = (TextView) v.findViewById(R.id.comment);
			tv.setText(c.getComment());
			Log.i(c.getComment());
			// A comment counts as your own when its author id matches the id of the user loaded in
			// onCreate.
			if (c.getAuthorId() == _u.getId())
				tv.setTextColor(ActivityCompat.getColor(this,R.color.blue));
			else
				tv.setTextColor(Color.DKGRAY);
			ll.addView(v);
			// The divider is a plain View, one pixel high and full width, added after every row
			// including the last.
			v = new View(this);
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			v.setBackgroundColor(Color.LTGRAY);
			ll.addView(v);
		}
	}

	 /**
	  * Sizes a ListView to show all its rows at once. It measures every row at the list's width
	  * with an unbounded height, sums the heights, and adds one divider between each pair of rows.
	  * For example, 3 rows of 40px with a 1px divider give 120 + 2 = 122px.
	  */
	 private void setListViewHeightBasedOnChildren(ListView listView) {
	        ListAdapter listAdapter = listView.getAdapter();
	        if (listAdapter == null) {
	            // pre-condition
	            return;
	        }

	        int totalHeight = 0;
	        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
	        View listItem = null;
	        for (int i = 0; i < listAdapter.getCount(); i++) {
	                // The previous row view is passed back as the convertView, so the adapter may
	                // reuse it for measuring.
	                listItem = listAdapter.getView(i, listItem, listView);
	                if (i == 0)
	                    listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

	                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	                totalHeight += listItem.getMeasuredHeight();
	            }

	            ViewGroup.LayoutParams params = listView.getLayoutParams();
	            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	            listView.setLayoutParams(params);
	    }
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// remove all before adding
		menu.clear();
		// Only the post's author gets the edit and delete actions.
		if (_post != null && _post.getAuthorId() == _u.getId())
		{
			menu.add(Menu.NONE, EDIT, Menu.NONE, getString(R.string.edit)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(Menu.NONE, DELETE, Menu.NONE, getString(R.string.delete)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case EDIT:
			Intent i = new Intent(this, UpdatePostActivity.class);
			i.putExtra(UpdatePostActivity.POST, g.toJson(_post));
			// The edit screen returns the updated post as JSON, which onActivityResult reads.
			startActivityForResult(i, UPDATE_POST);
			break;
		case DELETE:
			Log.i("starting delete");
			// The delete request runs on its own thread and is sent with the logged-in user's
			// header.
			_dpApi.set(this, _post.getId(), _u.getHeader());
			new Thread(_dpApi).start();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == UPDATE_POST && resultCode == RESULT_OK)
		{
			_post = g.fromJson(data.getStringExtra(UpdatePostActivity.POST),Post.class);
			setData();
			// Reports RESULT_OK to this screen's own caller, so that caller knows the post was
			// changed.
			setResult(RESULT_OK);
		}
	}

	@Override
	public void onPause()
	{
		overridePendingTransition(R.anim.slide_to_right_out_cur, R.anim.slide_to_right_cur_out);
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The receiver is only registered when the post extra was present, hence the null check.
		if (this._rec != null)
			this.unregisterReceiver(_rec);
	}
}
