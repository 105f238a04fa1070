/*
 * Temporarily replaces the host's action bar title and slides its root view. onAttach saves the
 * current title in pt and shows the fragment's own title, and onDestroy puts pt back. moveDown and
 * moveUp slide v and run a callback when the slide ends. BaseActivity calls animate() and then
 * doAnimation() when Back is pressed. The host must be a BaseActivity with a support action bar.
 */
package se.jalvadex.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.Fragment;

import se.fendevik.albinklubben.R;

public class BaseFragment extends Fragment {

    /**
     * -1 keeps the current title; subclasses set a string resource id before attach to replace it.
     */
    protected int title = -1;
    /**
     * Must be set before moveDown or moveUp, which read its height.
     */
    protected View v;
    protected String pt;
    protected ProgressDialog prog;

    public BaseFragment() {
        // Turned on in the constructor so every subclass takes part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        CharSequence currTitle = ((BaseActivity) getActivity())
                .getSupportActionBar().getTitle();
        // With no current title, the fragment's own title is not applied either, pt stays null,
        // and onDestroy later sets a null title.
        if (currTitle == null)
            return;
        pt = currTitle.toString();
        if (title != -1)
            ((BaseActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    protected void showProgress() {
        if (prog == null || !prog.isShowing())
            prog = ProgressDialog.show(getActivity(), null, getString(R.string.wait));
    }

    /**
     * Dismisses directly, so unlike BaseActivity's version it must run on the UI thread.
     */
    protected void hideProgress() {
        if (prog != null)
            prog.dismiss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        // The saved title is restored after super; getActivity() must still return the host at
        // this point.
        super.onDestroy();

        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(pt);
    }

    protected void moveDown(final Runnable onAnimDone) {
        // With a height of 600 px the view slides from 0 to 600 px down. fillAfter is not set, so
        // the view snaps back when the animation ends unless the callback removes it.
        TranslateAnimation ta = new TranslateAnimation(
                0.0f, 0.0f, 0.0f, v.getHeight());
        ta.setDuration(AnimHelper.DEFAULT_ANIM_INTERVAL);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A null callback just lets the animation finish.
                if (onAnimDone != null)
                    onAnimDone.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(ta);
    }

    protected void moveUp(final Runnable onAnimDone) {
        // Starts one measured height below and slides up into place.
        TranslateAnimation ta = new TranslateAnimation(
                0.0f, 0.0f, v.getMeasuredHeight(), 0.0f);
        ta.setDuration(AnimHelper.DEFAULT_ANIM_INTERVAL);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onAnimDone != null)
                    onAnimDone.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(ta);
    }

    /**
     * Back passes showBack here, so the pop waits until the slide has finished.
     */
    public void doAnimation(final Runnable onAnimDone) {
        moveDown(onAnimDone);
    }

    /**
     * False makes Back pop at once; subclasses return true to get the exit slide.
     */
    public boolean animate() {
        return false;
    }
}
