/*
 * Follows the chain of screens that starting the app produces. It builds each activity from the
 * intent the previous one started, until one starts nothing, then walks that last screen's view
 * tree to print its visible fields and non-empty texts. Nothing is asserted; the output is for
 * reading.
 */
package se.fendevik.albinklubben;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start: Android's part in starting the app. It starts the manifest's launcher
 * activity, taps Allow on the permission request, lets the splash pass and prints the screen that
 * it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity finds the launcher activity declared in the manifest; a null result
        // would make the next line throw.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Activity activity = start(launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // Drops anything started before the grant, so the loop below follows only what happens
            // once permissions are in.
            shadowOf(activity).clearNextStartedActivities();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Both steps are needed: the shadow grant makes later permission checks pass, and this
            // callback delivers the result the activity waits for.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        // Two seconds of main-looper time covers the splash delay, which MainActivityTest pins at
        // two seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Intent next;
        // Each started activity replaces the current one, so the loop ends on the screen that
        // starts nothing more.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = start(next);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static Activity start(Intent intent) throws Exception {
        // The class is loaded by the component's name, so an intent without an explicit component
        // fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // Hidden views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("  field  " + ((EditText) view).getHint() + ": \"" + ((EditText) view).getText() + "\"");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + "  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
