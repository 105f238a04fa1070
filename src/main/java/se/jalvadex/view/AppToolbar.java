/*
 * Adds a horizontally scrolling row of text tabs to a Toolbar, with a white underline bar that
 * moves under the highlighted tab. The tab views are built lazily by the first addTab call.
 * highlightTab and clearTabs use those views, so they need at least one addTab beforehand.
 */
package se.jalvadex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class AppToolbar extends Toolbar {

    public AppToolbar(Context context) {
        super(context);
    }
    public AppToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private HorizontalScrollView scroll;
    private LinearLayout cont;
    private View bottom;

    /**
     * Builds the scroll view holding a vertical column, which stacks the horizontal tab row
     * (this.cont) above a row carrying the underline bar; the local cont shadows the field.
     */
    private void prepareTabs() {
        scroll = new HorizontalScrollView(getContext());
        LinearLayout cont = new LinearLayout(getContext());
        cont.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(cont);

        this.cont = new LinearLayout(getContext());
        this.cont.setOrientation(LinearLayout.HORIZONTAL);
        cont.addView(this.cont);

        LinearLayout lin = new LinearLayout(getContext());
        cont.addView(lin);

        bottom = new TextView(getContext());
        bottom.setBackgroundColor(Color.WHITE);
        lin.addView(bottom);

        scroll.setHorizontalScrollBarEnabled(false);
        addView(scroll);
    }

    public void addTab(int id, String title, OnClickListener listener) {
        if (scroll == null) {
            prepareTabs();
        }

        Button b = new Button(getContext());
        // Removing the transformation method keeps the title's case as given instead of the
        // button's all-caps, and the title is parsed as HTML.
        b.setTransformationMethod(null);
        b.setTypeface(Typeface.DEFAULT);
        b.setText(Html.fromHtml(title));
        b.setId(id);
        b.setOnClickListener(listener);
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setTextColor(Color.WHITE);
        b.setGravity(Gravity.CENTER);
        cont.addView(b);
    }

    /**
     * Offset x sums the widths of the tabs before the match; for tabs 80, 120 and 100 pixels wide,
     * highlighting the third gives x = 200. The bar is then resized to the target's width and a
     * height of 5, and moved to x. Every tab's pressed state is cleared.
     */
    public void highlightTab(int id) {
        View target = null;
        int x = 0;
        boolean found = false;

        for(int i = 0; i < cont.getChildCount(); i++) {
            View v = cont.getChildAt(i);
            v.setPressed(false);
            if (v.getId() == id) {
                found = true;
                scroll.smoothScrollTo((int) v.getX(), 0);
            }
            if (found == false) {
                x += v.getWidth();
            }
        }
        target = cont.findViewById(id);
        scroll.smoothScrollTo((int) target.getX(), 0);

        bottom.setLayoutParams(new LinearLayout.LayoutParams(target.getWidth(), 5));

        // Animate bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            bottom.animate().x(x).start();
        } else {
            bottom.setX(x);
        }
    }

    public void clearTabs()
    {
        cont.removeAllViews();
    }
}
