/*
 * Robolectric tests of BaseActivity, BaseFragment, AnimHelper and AppToolbar, using
 * AccountsActivity as the activity. Panel is a BaseFragment that sets its title and view and asks
 * to animate. Such a fragment sets the action bar title while shown and slides out on back before
 * it is popped. Unnamed fragments are popped one at a time. The toolbar's highlight bar moves
 * under the chosen tab.
 */
package se.jalvadex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;

import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import se.fendevik.albinklubben.AccountsActivity;
import se.fendevik.albinklubben.R;
import se.jalvadex.Utils;
import se.jalvadex.view.AppToolbar;

/**
 * In the package of BaseActivity and BaseFragment, whose progress and title members are protected.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * Public and static, so the fragment manager can create it again.
     */
    public static class Panel extends BaseFragment {
        public Panel() {
            // This title resource appears in the action bar while the fragment is shown, as
            // "Edit".
            title = R.string.edit;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // Sets the protected view field v as well as returning it.
            return v = new View(getContext());
        }

        @Override
        public boolean animate() {
            return true;
        }
    }

    @Test
    public void baseActivityLocksPortraitShowsProgressAndSlidesFragmentsOut() throws Exception {
        AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        // The base activity fixes the orientation to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        activity.showProgress();
        Dialog progress = ShadowDialog.getLatestDialog();
        // hideProgress is called from another thread, and the dialog is checked only after the
        // main looper has run.
        Thread worker = new Thread(activity::hideProgress);
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());

        Utils.addFragment(activity.getSupportFragmentManager(), new Panel(), android.R.id.content, "panel", true, true);
        activity.getSupportFragmentManager().executePendingTransactions();
        // Adding the panel sets its title on the action bar.
        assertEquals("Edit", activity.getSupportActionBar().getTitle());

        activity.onBackPressed();
        // Right after the back press the entry is still there, because the slide-out runs first.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Letting the animation time pass, plus 100 ms, pops the entry. The title then returns to
        // the app's own.
        ShadowLooper.idleMainLooper(AnimHelper.DEFAULT_ANIM_INTERVAL + 100, TimeUnit.MILLISECONDS);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Albinklubben", activity.getSupportActionBar().getTitle());

        // two unnamed entries: one press takes one step back
        Utils.addFragment(activity.getSupportFragmentManager(), new Fragment(), android.R.id.content, null, true, true);
        Utils.addFragment(activity.getSupportFragmentManager(), new Fragment(), android.R.id.content, null, true, true);
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        View view = activity.findViewById(R.id.logout);
        AnimHelper.translate(view, AnimHelper.TranslateDirec.RIGHT_TO_LEFT);
        assertEquals(AnimHelper.TranslateDirec.RIGHT_TO_LEFT, view.getAnimation());
        // The slide uses the default animation length.
        assertEquals(AnimHelper.DEFAULT_ANIM_INTERVAL, view.getAnimation().getDuration());
    }

    @Test
    public void appToolbarAddsHighlightsAndClearsTabs() {
        AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        AppToolbar toolbar = new AppToolbar(activity);
        int[] clicked = {0};
        // The tab label is given as HTML and shown as plain "Posts". The tab id becomes the
        // button's view id, so findViewById finds it.
        toolbar.addTab(1, "<b>Posts</b>", v -> clicked[0] = 1);
        toolbar.addTab(2, "Account", v -> clicked[0] = 2);
        Button posts = toolbar.findViewById(1);
        Button account = toolbar.findViewById(2);
        assertEquals("Posts", posts.getText().toString());
        account.performClick();
        assertEquals(2, clicked[0]);

        // The toolbar is laid out first, so the tabs have widths for the highlight to use.
        activity.setContentView(toolbar);
        ShadowLooper.idleMainLooper();
        toolbar.highlightTab(2);
        // Runs the highlight's slide for its full length.
        ShadowLooper.idleMainLooper(AnimHelper.DEFAULT_ANIM_INTERVAL, TimeUnit.MILLISECONDS);
        HorizontalScrollView scroll = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof HorizontalScrollView) {
                scroll = (HorizontalScrollView) toolbar.getChildAt(i);
            }
        }
        // The highlight bar sits inside the scroll view's content. After highlighting tab 2, it
        // starts where tab 1 ends and is as wide as tab 2.
        View bar = ((ViewGroup) ((ViewGroup) scroll.getChildAt(0)).getChildAt(1)).getChildAt(0);
        assertTrue(bar.getX() > 0);
        assertEquals(posts.getWidth(), bar.getX(), 0);
        assertEquals(account.getWidth(), bar.getLayoutParams().width);

        toolbar.clearTabs();
        // After clearTabs, the tab buttons are no longer found.
        assertNull(toolbar.findViewById(1));
    }
}
