/*
 * Static helpers with no shared state. The image methods read a file's bounds first, get a sample
 * size from calculateInSampleSize, then decode the reduced bitmap, which getImageBase64String
 * turns into Base64 JPEG text sized to the screen. The URL builders join the server resource and
 * path resources into an https address. The rest are thin wrappers over Android storage, fragment
 * transactions, messaging, connectivity, clipboard and bitmap rotation.
 */
package se.jalvadex;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Base64;
import android.view.Display;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import se.fendevik.albinklubben.R;

public class Utils {
	
	public static String getCompleteApiUrl(Context c, int resId) {
		return "https://" + c.getString(R.string.server) + "/" + c.getString(R.string.api_intermediary_path) + "/" + c.getString(resId);
	}
	public static String getCompleteApiUrl(Context c, int first, int second) {
		// Same shape, with first taking the place of the intermediary path segment.
		return "https://" + c.getString(R.string.server) + "/" + c.getString(first) + "/" + c.getString(second);
	}
	public static String getCompleteApiUrl(Context c, int resId, Object[] param) {
		// The resId string is a format whose placeholders are filled from param.
		return "https://" + c.getString(R.string.server) + "/" + c.getString(R.string.api_intermediary_path) + "/" + c.getString(resId, param);
	}
	
	public static void onError(Context c, Exception e) {
	    Toast.makeText(c, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Needs options filled by a bounds-only decode. With both sizes given, the ratio on the longer
	 * side is rounded, then raised until the image fits both: 4000x3000 with 1920x960 gives
	 * round(4000/1920)=2, then 3 because 2*1920<4000, then 4 because 3*960<3000. A -1 for one size
	 * scales on the other side only, with no raising.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize;

	    // This branch also takes an image smaller than the request, using the height ratio;
	    // 400x300 within 1920x960 rounds 300/960 to 0, which the loop lifts to 1.
	    if ((height <= reqHeight && width <= reqWidth) || reqWidth == -1 || reqHeight == -1) {
	        if(reqHeight == -1)
	        	inSampleSize = Math.round((float)width / (float)reqWidth);
	        else
	        	inSampleSize = Math.round((float)height / (float)reqHeight);
	    } else if(width < height) {	// Portrait
	        inSampleSize = Math.round((float)height / (float)reqHeight);
	    } else {				// Landscape
	        inSampleSize = Math.round((float)width / (float)reqWidth);
	    }

	    if(reqWidth != -1 && reqHeight != -1) {
	        while (inSampleSize * reqWidth < width || inSampleSize * reqHeight < height) {
	            inSampleSize++;
	        }
	    }

	    return inSampleSize;
	}
	
	public static File getCacheDir(String folderName, Context context, boolean recreate, boolean addFile) throws IOException {
        File cacheDir;
        String state = Environment.getExternalStorageState();
        // With external storage mounted the folder is <external root>/<app_name>/<folderName>;
        // otherwise the internal cache folder is used and folderName is ignored.
        if(state.equals(Environment.MEDIA_MOUNTED)){
        	cacheDir=new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        	if(folderName!=null)
        		cacheDir = new File(cacheDir,folderName);
        }
        else {
        	cacheDir=context.getCacheDir();
        }
        
        // Nothing is created unless recreate is set, and the .nomedia marker is only added when
        // the folder is newly made here.
        if(recreate && !cacheDir.exists()) {
        	cacheDir.mkdirs();
        	if(addFile) {
	            File noMediaFile = new File(cacheDir, ".nomedia");
	            if (!noMediaFile.exists())
	            	noMediaFile.createNewFile();
        	}
        }
        
        return cacheDir;
    }
	
	public static String getPathFromUri(Activity a, Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the Activity's lifecycle; only the DATA column of the
		// first row is read.
		Cursor cursor = a.managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	public static String getImageBase64String(String path, Activity a) {
		Display display = a.getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		int height = display.getHeight();

		int max;
		// The longer screen side sets the requested width and half of it the height: a 1080x1920
		// screen asks for 1920x960, so a 4000x3000 photo decodes at sample 4 to 1000x750.
		if(width > height)
			max = width;
		else
			max = height;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		
		// This first decode only fills the dimensions in opts and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);

		int scale = calculateInSampleSize(opts,max,max/2);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = scale;
		Bitmap bm = BitmapFactory.decodeFile(path,opts);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] byteArrayImage = baos.toByteArray();
		 
		// Base64.DEFAULT breaks the output into lines.
		return new String(Base64.encode(byteArrayImage, Base64.DEFAULT));
	}
	
	public static Bitmap getThumbImage(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = calculateInSampleSize(opts, width, width);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path,opts);
	}
	
	public static void addFragment(FragmentManager fm, Fragment fragment, int containerId, String tag, boolean add, boolean addToBackStack) {
		FragmentTransaction trans = fm.beginTransaction();
		// When the tag already exists, pops are requested from the top of the back stack until the
		// entry named tag is reached, then the empty transaction is committed; if no entry has
		// that name, every entry is popped.
		if(fm.findFragmentByTag(tag) != null) {
			int len = fm.getBackStackEntryCount();
			for(int i = len - 1; i >= 0; i--) {
				if(fm.getBackStackEntryAt(i).getName().equals(tag)) {
					trans.commit();
					return;
				}
				fm.popBackStack();
			}
		} else {
			if(add) {
				trans.add(containerId, fragment, tag);
			} else {	
				trans.replace(containerId, fragment, tag);
			}
			
			if(addToBackStack) {
				// The entry is named by tag so the lookup above can find it later.
				trans.addToBackStack(tag);
			}
		}
		
		trans.commit();	
	}
	
	public static void replaceFragment(FragmentManager fm, Fragment fragment, int containerId, String tag, boolean addToBackStack) {
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(containerId, fragment, tag);
		
		if(addToBackStack) {
			trans.addToBackStack(tag);
		}
		trans.commit();
	}
	
	public static void sendMessageIntent(Context c, String number, String txt) {
        Intent i = new Intent(Intent.ACTION_VIEW);  
        i.putExtra("address", number);  
        i.putExtra("sms_body", txt);
        i.setType("vnd.android-dir/mms-sms");

        c.startActivity(i);
	}
	
	public static boolean isNetworkConnected(final Context c) {
        // True whenever an active network is reported, without checking isConnected().
        return ((ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }
	
	/**
	 * Each coordinate is divided by 57.294003 before the trig calls, which work in radians. The
	 * acos gives the central angle, and 6366000 scales it to arc length. Rounding can push its
	 * argument just above 1 for one point, so it is capped there.
	 */
	public static double coordinateDistance(double lat1D, double lon1D, double lat2D, double lon2D) {
        double lat1R = lat1D/57.294003f;
        double lon1R = lon1D/57.294003f;
        double lat2R = lat2D/57.294003f;
        double lon2R = lon2D/57.294003f;
        return Math.acos(Math.min(1, Math.cos(lat1R)*Math.cos(lon1R)*Math.cos(lat2R)*Math.cos(lon2R)+Math.cos(lat1R)*Math.sin(lon1R)*Math.cos(lat2R)*Math.sin(lon2R)+Math.sin(lat1R)*Math.sin(lat2R)))*6366000;
	}
	
	public static boolean copyToClipboard(Context c, String txt) {
		try {
			// Before Honeycomb only the older text clipboard exists; any exception makes the
			// method return false.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		        ClipboardManager clipMan = (ClipboardManager)c.getSystemService(Context.CLIPBOARD_SERVICE);
		        clipMan.setText(txt);
			} else {
				ClipData clip = ClipData.newPlainText("mistako_msg", txt);
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager)c.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(clip);
			}
	        return true;
		} catch(Exception e) {
			return false;
		}
        
	}
	
	public static Bitmap rotateImage(Bitmap bm, float angle) {
		Matrix m = new Matrix();
		m.postRotate(angle);
		// Filtering is on so the rotated pixels are smoothed.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}
}
