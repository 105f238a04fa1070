package se.jalvadex.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import se.jalvadex.Utils;
import se.jalvadex.log.Log;

/**
 * Downloads images off the UI thread, scaled down to at most maxWidth x maxHeight, and keeps the
 * downloaded files in a disk cache once one is allowed.
 */
public class ImageDownloader {
	private Handler handler;
	private int maxWidth, maxHeight;
	private File cacheDir;

	/**
	 * The Handler binds to the context's main Looper, so the views are set on the UI thread.
	 */
	public ImageDownloader(Context context, int maxWidth, int maxHeight) {
		this.handler = new Handler(context.getMainLooper());
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	public void allowPersistentDiskCaching(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * A null url leaves the view as it is. A recycled view shows only the image it was last asked
	 * for.
	 */
	public void download(final String url, final ImageView view) {
		if (url == null)
			return;

		view.setTag(url);
		new Thread() {
			@Override
			public void run() {
				try {
					File file = cacheDir == null ? null : new File(cacheDir, Integer.toHexString(url.hashCode()));
					byte[] data;
					if (file != null && file.exists()) {
						data = FileUtils.readFileToByteArray(file);
					} else {
						data = IOUtils.toByteArray(new URL(url));
						if (file != null)
							FileUtils.writeByteArrayToFile(file, data);
					}

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length, options);
					options.inSampleSize = Utils.calculateInSampleSize(options, maxWidth, maxHeight);
					options.inJustDecodeBounds = false;
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

					handler.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(view.getTag()))
								view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.ex(e);
				}
			}
		}.start();
	}
}
