/*
 * Robolectric tests of the static helpers in Utils. They cover API URL building, image sample
 * sizes, distances between coordinates, image rotation, thumbnails and Base64 encoding from a file
 * on disk, the cache folder, SMS intents, network and clipboard calls, error toasts, and adding or
 * replacing fragments on the back stack.
 */
package se.jalvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import se.fendevik.albinklubben.AccountsActivity;
import se.fendevik.albinklubben.R;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fills only the two size fields of a BitmapFactory.Options, so calculateInSampleSize can be
     * fed sizes without decoding an image.
     */
    private static BitmapFactory.Options bounds(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }

    @Test
    public void apiUrlsSampleSizesAndDistances() {
        assertEquals("https://localhost:8443/wp-json/wp/v2/posts", Utils.getCompleteApiUrl(context, R.string.api_get_posts));
        // The post path's placeholder is filled from the array, giving ".../posts/12".
        assertEquals("https://localhost:8443/wp-json/wp/v2/posts/12", Utils.getCompleteApiUrl(context, R.string.api_get_post, new String[]{"12"}));
        // Two resources are joined: an intermediary path and the media upload path.
        assertEquals("https://localhost:8443/wp-json/wp/v2/media", Utils.getCompleteApiUrl(context, R.string.api_intermediary_path, R.string.api_upload_media));

        // A 4000 by 3000 image asked for 1080 by 540 is reduced by 6.
        assertEquals(6, Utils.calculateInSampleSize(bounds(4000, 3000), 1080, 540));
        // With -1 as the height the result is 4, which matches the width ratio 4000 / 1000.
        assertEquals(4, Utils.calculateInSampleSize(bounds(4000, 3000), 1000, -1));
        // An image smaller than requested is not reduced: the sample size is 1.
        assertEquals(1, Utils.calculateInSampleSize(bounds(100, 100), 2000, 2000));

        // Stockholm to Gothenburg
        assertEquals(397000, Utils.coordinateDistance(59.3293, 18.0686, 57.7089, 11.9746), 2000);
        assertEquals(0, Utils.coordinateDistance(50.5, 4.5, 50.5, 4.5), 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesAreRotatedThumbnailedAndEncoded() throws Exception {
        // A 400 by 200 PNG in the cache folder, for the helpers that take a file path.
        File file = new File(context.getCacheDir(), "image.png");
        Bitmap image = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Bitmap turned = Utils.rotateImage(image, 90);
        // A 90 degree turn swaps width and height.
        assertEquals(200 + "x" + 400, turned.getWidth() + "x" + turned.getHeight());
        Bitmap thumb = Utils.getThumbImage(file.getPath(), 100, 100);
        // Fitting 400 by 200 into 100 by 100 keeps the 2:1 ratio, so the thumbnail is 100 by 50.
        assertEquals(100 + "x" + 50, thumb.getWidth() + "x" + thumb.getHeight());

        byte[] jpeg = Base64.decode(Utils.getImageBase64String(file.getPath(), Robolectric.buildActivity(AccountsActivity.class).setup().get()), Base64.DEFAULT);
        // The encoded JPEG decodes back at full width 400, so a picture of this size is not scaled
        // down.
        assertEquals(400, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void androidCallsOfTheApp() throws Exception {
        AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class).setup().get();

        // The external storage is marked as mounted before the cache folder is asked for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cache = Utils.getCacheDir("pics", activity, true, true);
        assertTrue(cache.getPath().endsWith("Albinklubben/pics"));
        // A ".nomedia" file in the folder keeps Android's media scanner from listing the pictures.
        assertTrue(new File(cache, ".nomedia").exists());

        Utils.sendMessageIntent(activity, "0701234567", "See you");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // The SMS intent uses the MIME type of the messaging app, with the number and the text as
        // extras.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("0701234567", sms.getStringExtra("address"));
        assertEquals("See you", sms.getStringExtra("sms_body"));

        assertTrue(Utils.isNetworkConnected(activity));
        assertTrue(Utils.copyToClipboard(activity, "Copied"));
        assertEquals("Copied", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        Utils.onError(activity, new Exception("Boom"));
        // onError shows the exception's message as a toast.
        assertEquals("Boom", ShadowToast.getTextOfLatestToast());

        FragmentManager fm = activity.getSupportFragmentManager();
        Utils.addFragment(fm, new Fragment(), android.R.id.content, "one", true, true);
        fm.executePendingTransactions();
        // Adding again with the tag "one" leaves a single back stack entry.
        Utils.addFragment(fm, new Fragment(), android.R.id.content, "one", true, true);
        fm.executePendingTransactions();
        assertEquals(1, fm.getBackStackEntryCount());
        Utils.replaceFragment(fm, new Fragment(), android.R.id.content, "two", true);
        fm.executePendingTransactions();
        assertEquals(2, fm.getBackStackEntryCount());
        // After the replace, the container shows the fragment tagged "two".
        assertEquals(fm.findFragmentByTag("two"), fm.findFragmentById(android.R.id.content));
    }
}
