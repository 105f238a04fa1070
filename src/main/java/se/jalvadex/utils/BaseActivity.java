/*
 * Locks each screen to portrait, shows and hides a blocking wait dialog, and routes Back so that a
 * visible BaseFragment can play its exit animation before the back stack pops. BaseFragment
 * subclasses opt in through animate(), and their doAnimation() receives showBack as the callback
 * to run when the animation ends.
 */
package se.jalvadex.utils;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import se.fendevik.albinklubben.R;

public class BaseActivity extends AppCompatActivity {
    /**
     * Kept so that showProgress reuses a dialog that is already showing instead of stacking a
     * second one.
     */
    protected ProgressDialog prog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Calls the superclass handler directly, so the callback after an animation pops the stack
     * without re-entering onBackPressed and animating again.
     */
    private void showBack() {
        super.onBackPressed();
    }

    protected void showError(Exception ex) {
    }

    protected void showProgress() {
        // Creates the dialog in place with no thread hop, so unlike hideProgress it must be called
        // on the UI thread.
        if (prog == null || !prog.isShowing())
            prog = ProgressDialog.show(this, null,
                    getString(R.string.wait));
    }

    protected void hideProgress() {
        // Posted to the UI thread so background callbacks can hide the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (prog != null)
                    prog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        // The top entry of the back stack decides: a visible BaseFragment may play its exit
        // animation first, anything else takes one plain step back.
        if (count > 0) {
            for (int i = count - 1; i >= 0; i--) {
                FragmentManager.BackStackEntry frag = fm.getBackStackEntryAt(i);
                // The fragment is looked up by the back stack entry's name, so the animated path
                // only works if the fragment was added with a tag equal to that name; otherwise
                // frg is null and a plain Back follows.
                Fragment frg = fm.findFragmentByTag(frag.getName());
                if (frg instanceof BaseFragment) {
                    BaseFragment fragment = (BaseFragment) frg;
                    if (fragment.isVisible()) {
                        // animate() is false by default, so only subclasses that override it delay
                        // the pop.
                        if (fragment.animate()) {
                            fragment.doAnimation(new Runnable() {
                                @Override
                                public void run() {
                                    showBack();
                                }
                            });
                        } else
                            super.onBackPressed();

                        break;
                    } else
                        super.onBackPressed();

                } else
                    super.onBackPressed();
                // This unconditional break limits the loop to one pass, the entry at index count -
                // 1.
                break;
            }
        } else
            super.onBackPressed();
    }
}
