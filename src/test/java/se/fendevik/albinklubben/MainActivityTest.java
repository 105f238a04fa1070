/*
 * Tests the splash screen's permission gate. With both storage permissions granted, it opens login
 * after two seconds and finishes. When the request comes back with one permission denied, it stays
 * open and starts nothing.
 */
package se.fendevik.albinklubben;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * assertArrayEquals compares in order, so the request must list exactly these two permissions,
     * read before write.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void grantedOpensLoginAfterTwoSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMS);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();

        // At 1900 ms nothing has started yet; the next 100 ms reach the two-second mark, when
        // login starts.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedStays() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Without a prior grant, the splash asks for both permissions at once.
        assertArrayEquals(PERMS, request.requestedPermissions);
        // Clears anything started before the result, so the check below sees only what follows the
        // denial.
        shadowOf(splash).clearNextStartedActivities();

        // One denied permission out of two is enough to keep the splash from moving on.
        splash.onRequestPermissionsResult(request.requestCode, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Five seconds is well past the two-second delay, so any pending launch would have been
        // started by now.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
