/*
 * Tests writing a new post: required fields, the cancel menu item, and a featured picture taken
 * with the camera or picked from the gallery. Each result is checked against what the test site
 * then returns through its REST API. Helpers open the add screen from the posts menu, drive the
 * picture chooser dialog, save and wait for the screen to finish, and read an uploaded image's
 * dimensions without decoding its pixels. Native graphics mode makes Bitmap compression, decoding
 * and EXIF handling work on real image data.
 */
package se.fendevik.albinklubben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import se.fendevik.albinklubben.post.AddPostActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddPostActivityTest {
    /**
     * These are menu item ids as clicked through the shadow. ADD and SAVE are both 1 because they
     * belong to the menus of different activities.
     */
    private static final int ADD = 1, SAVE = 1, CANCEL = 2;

    @BeforeClass
    public static void site() throws Exception {
        Club.startSite();
    }

    /**
     * Saves the form; returns the post that the site then holds, once the list has fetched it.
     */
    private static JsonObject save(PostsActivity posts, AddPostActivity add, String header) throws Exception {
        // The started intent is taken before saving so it can later be handed to receiveResult,
        // which matches it against the pending for-result request.
        Intent started = shadowOf(posts).getNextStartedActivityForResult().intent;
        Club.type(add, R.id.header, header);
        Club.type(add, R.id.text, "About " + header);
        shadowOf(add).clickMenuItem(SAVE);
        Club.await(add::isFinishing);
        // Reads the first post in the site's list; the assertions below confirm that it carries
        // this header and Anna as its author.
        JsonObject post = Club.call("GET", "posts", null, null, null).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(header, post.getAsJsonObject("title").get("rendered").getAsString());
        assertEquals("Anna Svensson", post.get("author_name").getAsString());

        // Passes the add screen's result code back to the posts screen, as Android does on return,
        // before the new post's id is looked up in the list.
        shadowOf(posts).receiveResult(started, shadowOf(add).getResultCode(), null);
        PostsActivityTest.row(posts.findViewById(R.id.list), post.get("id").getAsInt());
        return post;
    }

    private static AddPostActivity open(PostsActivity posts) {
        shadowOf(posts).clickMenuItem(ADD);
        // peek leaves the intent queued, so save can still take it later with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(posts).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AddPostActivity.class, intent).setup().get();
    }

    /**
     * Picks the camera (0) or the gallery (1); returns what the app asks that app for.
     */
    private static Intent pick(AddPostActivity add, int item) {
        add.findViewById(R.id.upload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        return shadowOf(add).getNextStartedActivityForResult().intent;
    }

    private static String size(String url) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header dimensions are read, so a 1000x3000 source shrunk by half yields
        // "500x1500" without allocating any pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = new URL(url).openStream()) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options.outWidth + "x" + options.outHeight;
    }

    private static void writeImage(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A plain fill keeps the file simple; the tests only check its dimensions after upload.
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
    }

    @Test
    public void headerAndTextAreRequiredAndSaveCreatesThePost() throws Exception {
        PostsActivity posts = Club.logIn(Club.ANNA, Club.ANNA_PASSWORD);
        AddPostActivity cancelled = open(posts);
        // Cancelling finishes the screen. The intent it left queued is drained next, since open
        // only peeks, and the later save would otherwise take this stale intent.
        shadowOf(cancelled).clickMenuItem(CANCEL);
        assertTrue(cancelled.isFinishing());
        shadowOf(posts).getNextStartedActivityForResult();

        AddPostActivity add = open(posts);
        Club.type(add, R.id.text, "No header");
        shadowOf(add).clickMenuItem(SAVE);
        // Saving with only the text filled in marks the header field and leaves the screen open.
        assertEquals("Header is required", ((EditText) add.findViewById(R.id.header)).getError().toString());
        assertFalse(add.isFinishing());

        JsonObject post = save(posts, add, "Club night");
        // When no picture was chosen, the saved post has no featured_media member.
        assertFalse(post.has("featured_media"));
    }

    @Test
    public void cameraPictureIsTurnedUprightScaledShownAndUploaded() throws Exception {
        PostsActivity posts = Club.logIn(Club.ANNA, Club.ANNA_PASSWORD);
        AddPostActivity add = open(posts);
        Intent camera = pick(add, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera app: a landscape photo taken with the phone turned, saved where it is asked to
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeImage(photo, 3000, 1000, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // ROTATE_90 on a 3000x1000 landscape image means it must be turned to 1000x3000 portrait.
        // The expected thumbnail, 500x1500, keeps that 1:3 ratio at half size.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90 + "");
        exif.saveAttributes();
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        // Waits until the preview shows the processed picture before saving.
        Club.await(() -> ((ImageView) add.findViewById(R.id.image)).getDrawable() != null);

        JsonObject post = save(posts, add, "Harbour");
        assertEquals("500x1500", size(post.get("featured_image_thumbnail_url").getAsString()));

        ListView list = posts.findViewById(R.id.list);
        // Builds the row view for the new post, then waits until its thumbnail has been set on the
        // row's image view.
        View row = list.getAdapter().getView(PostsActivityTest.row(list, post.get("id").getAsInt()), null, list);
        Club.await(() -> ((ImageView) row.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void galleryPictureIsCopiedAndUploaded() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "boat.png");
        writeImage(picture, 1200, 800, Bitmap.CompressFormat.PNG);
        // Gallery reads this static field in openFile, so it must be set before the app asks for
        // the picture.
        Gallery.picture = picture;
        // Registering under MediaStore.AUTHORITY sends the app's queries and file opens for media
        // content URIs to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        PostsActivity posts = Club.logIn(Club.ANNA, Club.ANNA_PASSWORD);
        AddPostActivity add = open(posts);
        Intent gallery = pick(add, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        Club.await(() -> ((ImageView) add.findViewById(R.id.image)).getDrawable() != null);

        JsonObject post = save(posts, add, "Boat");
        // The 1200x800 PNG keeps its size, unlike the camera photo, which is turned and scaled.
        assertEquals("1200x800", size(post.get("featured_image_thumbnail_url").getAsString()));
    }

    /**
     * The gallery app's side: one picture, with the columns that the app reads; no file path, as on
     * newer Android.
     */
    public static class Gallery extends ContentProvider {
        static File picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever projection the caller asks for, and the row fills its
            // columns in order: a null path, a name and a MIME type. addRow requires exactly as
            // many values as columns, so the projection must have three.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{null, "boat", "image/png"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The picture's bytes are served read-only through a descriptor, since no file path is
            // offered.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not served: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
