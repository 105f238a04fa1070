/*
 * Starts view animations with a shared 400 ms duration and provides ready-made slide and scale
 * animations. translate and scale overwrite the duration of the animation they are given and then
 * start it on the view.
 */
package se.jalvadex.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimHelper {

    /**
     * BaseFragment's moveDown and moveUp use the same duration.
     */
    public final static int DEFAULT_ANIM_INTERVAL = 400;

    public static void translate(View view, TranslateAnimation ta) {
        ta.setDuration(DEFAULT_ANIM_INTERVAL);
        view.startAnimation(ta);
    }

    public static void scale(View view, ScaleAnimation sa) {
        sa.setDuration(DEFAULT_ANIM_INTERVAL);
        view.startAnimation(sa);
    }

    /**
     * Each constant is one static instance, so passing it to translate sets the duration on that
     * shared object.
     */
    public static class TranslateDirec {
        /**
         * Offsets are fractions of the view's own size. RIGHT_TO_LEFT starts one width to the
         * right (+1.0) and ends in place, sliding in. BOTTOM_TO_TOP enters from one height below.
         * LEFT_TO_RIGHT and TOP_TO_BOTTOM start in place and move one width right or one height
         * down.
         */
        public final static TranslateAnimation RIGHT_TO_LEFT = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f),
                LEFT_TO_RIGHT = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, +1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f),
                BOTTOM_TO_TOP = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, +1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f),
                TOP_TO_BOTTOM = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, +1.0f);
    }

    public static class ScaleHelper {
        /**
         * Grows from nothing to full size; this constructor takes the pivot as absolute pixels, so
         * the growth centres on the point 50 px, 50 px into the view, not on its middle.
         */
        public final static ScaleAnimation SCALE_0_TO_1 = new ScaleAnimation(0, 1, 0,
                1, 50, 50);
    }
}
