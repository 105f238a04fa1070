/*
 * Lets the logged-in user write a post with a header, body text and an optional picture, then
 * submits it through background API calls. A picture from the camera or gallery goes into a cache
 * file. That file is rotated to match its EXIF orientation, scaled down, re-encoded as JPEG and
 * shown in the preview, and temp refers to it. On save, if temp is set, the picture is uploaded
 * first. The returned media id is stored in mid, and only then does save() create the post.
 * Without a picture the post is created with mid still -1. API callbacks move UI work onto the
 * main thread with runOnUiThread.
 */
package se.fendevik.albinklubben.post;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import se.jalvadex.Preference.Preferences;
import se.jalvadex.Utils;
import se.jalvadex.utils.BaseActivity;
import se.jalvadex.validation.Validation;
import se.fendevik.albinklubben.R;
import se.fendevik.albinklubben.api.CreatePostApi;
import se.fendevik.albinklubben.api.UploadMediaApi;
import se.fendevik.albinklubben.utils.Media;
import se.fendevik.albinklubben.utils.Post;
import se.fendevik.albinklubben.utils.User;

public class AddPostActivity extends BaseActivity {
	protected EditText text, header;
	private ImageView img;
	private Preferences pref;
	protected User user;
	private Validation validation;
	private CreatePostApi cpApi;
	private UploadMediaApi umApi;
	// menu items
	private static final int SAVE = 1;
	private static final int CANCEL = 2;
	/**
	 * Cache file holding the processed picture. When it is non-null, the save action uploads it
	 * before creating the post.
	 */
	protected File temp;
	/**
	 * Media id sent with the post. It stays -1 until onMedia sets it, and save() passes that -1
	 * when no picture was attached.
	 */
	protected int mid = -1;

	// TempData related
	private static final String TEMP_IMG = "temp.jpg";

	/**
	 * Request codes checked in onActivityResult next to the cropper's request code, so all three
	 * must stay distinct.
	 */
	private static final int PickPhotoFromCamera = 2;
	private static final int PickPhotoFromGallery = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_post);
		text = (EditText) findViewById(R.id.text);
		header = (EditText) findViewById(R.id.header);
		img = (ImageView) findViewById(R.id.image);

		validation = new Validation(this);
		validation.setErrorToElements(true);

		pref = new Preferences(this);
		user = User.getLoggedIn(pref);

		// Post-creation callbacks. On success the activity reports RESULT_OK to its caller and
		// closes.
		cpApi = new CreatePostApi() {

			@Override
			public void onPostCreated(Post post) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), R.string.post_created, Toast.LENGTH_SHORT).show();
						// The result is set before finish() so the caller receives RESULT_OK when
						// this activity closes.
						setResult(RESULT_OK);
						finish();
					}
				});
			}

			@Override
			protected void onError(final Exception e) {
				hideProgress();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			protected void onDone() {
				hideProgress();
			}
		};

		// Upload callbacks. A successful upload chains straight into save(), so the post is only
		// created once the picture has a media id.
		umApi = new UploadMediaApi() {

			@Override
			public void onMedia(Media media) {
				// mid must be assigned before save() runs, because save() reads it when filling
				// the create request.
				mid = media.getId();
				hideProgress();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// save() reads the EditText fields, so it is called on the UI thread.
						save();
					}
				});
			}

			@Override
			public void onError(final Exception e) {
				hideProgress();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		};

		findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickImage();
			}
		});

	}

	/**
	 * Checks the header before the text and stops at the first empty field, so at most one field
	 * error is raised at a time. checkIfEmpty returns true for an empty field. The method
	 * therefore returns true only when both fields have content.
	 */
	private boolean validated() {
		boolean error = validation.checkIfEmpty(header, getString(R.string.header));
		if (error)
			return false;
		error = validation.checkIfEmpty(text, getString(R.string.text));
		return !error;

	}

	/**
	 * Sends the user's id, mid, the trimmed header and text, and the user's getHeader() value. The
	 * same API object is reused each time, so set() must run before the new thread starts it.
	 */
	protected void save() {
		showProgress();
		cpApi.set(user.getId(), mid, header.getText().toString().trim(), text.getText().toString().trim(), user.getHeader(), this);
		new Thread(cpApi).start();
	}

	/**
	 * Dialog index 0 starts the camera and index 1 the gallery, matching the order of items. The
	 * dialog is dismissed before either intent starts.
	 */
	private void pickImage() {
		String[] items = { getString(R.string.camera), getString(R.string.gallery), };
		new AlertDialog.Builder(this).setTitle(R.string.pick_photo).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				switch (item) {
				case 0:
					pickImageFromCamera();
					break;
				case 1:
					pickImageFromGallery();
					break;
				}
			}
		}).show();
	}

	private void pickImageFromCamera() {
		try {
			// The camera writes its photo to this fixed cache file. The camera branch of
			// onActivityResult reads the same path back.
			File capturedFile = new File(Utils.getCacheDir(null, this, true, true), TEMP_IMG);
			if (!capturedFile.exists()) {
				capturedFile.createNewFile();
			}

			Intent camerapic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera app save the full-size image to this file instead of
			// returning a thumbnail in the result intent.
			camerapic.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedFile));
			startActivityForResult(camerapic, PickPhotoFromCamera);
		} catch (Exception e) {

		}
	}

	private void pickImageFromGallery() {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, PickPhotoFromGallery);
	}

	/**
	 * Shows progress and starts the upload on a new thread. The umApi callbacks then either
	 * continue to save() or show the error.
	 */
	private void uploadPic(final String fileName, final String type, final String path) {
		showProgress();
		umApi.set(user.getHeader(), fileName, type, path, this);
		new Thread(umApi).start();
	}

	/**
	 * Reads the EXIF orientation. For 90, 180 or 270 it decodes the image, rotates it by that
	 * angle and overwrites the file in place as PNG. Any other orientation leaves the file
	 * untouched. Both callers run this before scaleDownImage, because Bitmap.compress writes no
	 * EXIF data, so the orientation tag is gone once the file is re-encoded.
	 */
	private void rotateImageIfRequired(String imagePath) throws IOException {
		ExifInterface exif = new ExifInterface(imagePath);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		Bitmap rotatedBitmap = null;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotatedBitmap = Utils.rotateImage(BitmapFactory.decodeFile(imagePath), 90);
			break;

		case ExifInterface.ORIENTATION_ROTATE_180:
			rotatedBitmap = Utils.rotateImage(BitmapFactory.decodeFile(imagePath), 180);
			break;

		case ExifInterface.ORIENTATION_ROTATE_270:
			rotatedBitmap = Utils.rotateImage(BitmapFactory.decodeFile(imagePath), 270);
			break;

		}
		// A null bitmap means no rotation case matched, so the file is left as it is.
		if (rotatedBitmap != null) {
			FileOutputStream out = new FileOutputStream(imagePath);
			rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled or failed pick returns here, so no branch below runs and temp keeps its
		// earlier value.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				final CropImage.ActivityResult result = CropImage.getActivityResult(intent);
				new Thread() {
					public void run() {
						try {
							// Copies the cropped image into temp, then decodes it and overwrites
							// it as JPEG at quality 70 before previewing it.
							IOUtils.copy(new FileInputStream(result.getUri().getPath()), new FileOutputStream(temp));
							Bitmap b = BitmapFactory.decodeFile(temp.getAbsolutePath());
							b.compress(Bitmap.CompressFormat.JPEG, 70, new FileOutputStream(temp));
							b.recycle();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									img.setImageBitmap(BitmapFactory.decodeFile(temp.getAbsolutePath()));
								}
							});
						} catch (Exception e) {
						}
					}
				}.start();
			}
			break;
		// The photo is already in the EXTRA_OUTPUT cache file, so this branch only points temp at
		// that file. Rotation and scaling then run on a worker thread while the progress indicator
		// shows.
		case PickPhotoFromCamera:
			if (resultCode == RESULT_OK) {
				showProgress();
				new Thread() {
					public void run() {
						try {
							temp = new File(Utils.getCacheDir(null, AddPostActivity.this, true, true), TEMP_IMG);
							rotateImageIfRequired(temp.getAbsolutePath());
							scaleDownImage();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									hideProgress();
									img.setImageBitmap(BitmapFactory.decodeFile(temp.getAbsolutePath()));
								}
							});
						} catch (Exception e) {
							hideProgress();
						}
					}
				}.start();
			}
			break;
		case PickPhotoFromGallery:
			if (resultCode == RESULT_OK) {
				Uri selectedImage = intent.getData();
				// Requests the file path (DATA), the title and the MIME type of the chosen image
				// from the media provider.
				String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.MIME_TYPE };

				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				try {
					final String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
					final String type = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
					// The stream is opened here from the content URI. The worker thread copies it
					// into the cache file and closes it.
					final InputStream inputStream = getContentResolver().openInputStream(selectedImage);
					new Thread() {
						public void run() {
							try {
								temp = new File(Utils.getCacheDir(null, AddPostActivity.this, true, true), TEMP_IMG);
								if (!temp.exists()) {
									temp.createNewFile();
								}
								FileOutputStream out = new FileOutputStream(temp);
								IOUtils.copy(inputStream, out);
								out.close();
								inputStream.close();
								// Rotation runs before scaling because the scaled rewrite carries
								// no orientation tag.
								rotateImageIfRequired(temp.getAbsolutePath());
								temp = new File(Utils.getCacheDir(null, AddPostActivity.this, true, true), TEMP_IMG);
								scaleDownImage();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										hideProgress();
										img.setImageBitmap(BitmapFactory.decodeFile(temp.getAbsolutePath()));
									}
								});
							} catch (Exception e) {
							}
						}
					}.start();
				} catch (Exception ex) {
				}
				// The worker thread only uses the stream, so the cursor can be closed right after
				// the thread starts.
				cursor.close();
			}
			break;
		}
	}

	/**
	 * First decodes only the bounds (inJustDecodeBounds) to read the dimensions without allocating
	 * pixels. Utils.calculateInSampleSize then picks a factor against a 2000x2000 target. The
	 * image is decoded with that factor and temp is overwritten as JPEG at quality 80. For
	 * example, a factor of 2 turns a 4000x3000 photo into 2000x1500.
	 */
	private void scaleDownImage() {
		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(temp.getAbsolutePath(), options);
			int size = Utils.calculateInSampleSize(options, 2000, 2000);
			options.inJustDecodeBounds = false;
			options.inSampleSize = size;
			Bitmap b = BitmapFactory.decodeFile(temp.getAbsolutePath(), options);
			FileOutputStream out = new FileOutputStream(temp);
			b.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SAVE:
			if (validated()) {
				if (temp != null) {
					// The upload name comes from the current time in milliseconds plus ".jpg". The
					// type is always image/jpeg, since every image path ends with a JPEG
					// re-encode.
					uploadPic(System.currentTimeMillis() + ".jpg", "image/jpeg", temp.getAbsolutePath());
				} else {
					save();
				}
			}
			return true;
		case CANCEL:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cancel is added before Save; both are shown in the action bar at all times.
		menu.add(Menu.NONE, CANCEL, Menu.NONE, getString(R.string.cancel)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, SAVE, Menu.NONE, getString(R.string.save)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
}
