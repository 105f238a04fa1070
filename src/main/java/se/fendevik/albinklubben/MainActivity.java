/*
 * Shows a full-screen splash, starts Crashlytics crash reporting, and moves on to LoginActivity
 * after two seconds once external storage read and write permissions are held. On Android 6.0 and
 * later, missing permissions trigger a runtime request, and the move then comes from the
 * permission result instead. The pending delayed move is cancelled in onDestroy, so a closed
 * splash does not start the login screen.
 */
package se.fendevik.albinklubben;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import se.jalvadex.utils.BaseActivity;

public class MainActivity extends BaseActivity {
    @Override public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.splash);
        getSupportActionBar().hide();

        moveTask = new Runnable() {
            @Override
            public void run() {
                move();
            }
        };

        // Android 6.0 Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestPermission()) {
                handler.postDelayed(moveTask, 2000);
            }
        }
        else {
            handler.postDelayed(moveTask, 2000);
        }
    }

    private void move() {
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    /**
     * Returns true only if every permission is already granted. At the first missing one it
     * requests the whole PERMS set and returns false, leaving the move to
     * onRequestPermissionsResult.
     */
    private boolean requestPermission() {
        for (String e: PERMS) {
            if (ContextCompat.checkSelfPermission(this, e) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMS, PERMISSION_GRANTED);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The move is skipped only when this request code returns a full-length result containing
        // a denial, which leaves the splash showing. A result of a different length, or another
        // request code, still proceeds to login.
        if (requestCode == PERMISSION_GRANTED) {
            if (grantResults.length == PERMS.length) {
                for(int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
            }
        }
        move();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(moveTask);
    }

    private Handler handler = new Handler();
    private Runnable moveTask;

    /**
     * Serves as the request code for the permission dialog, not as a grant status.
     */
    private static final int PERMISSION_GRANTED = 1;
    private static final String[] PERMS = new String[] {
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
