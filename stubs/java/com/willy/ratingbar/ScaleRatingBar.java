// Stand-in for the unserved willy ratingbar library: a row of star images; tapping star n sets
// rating n (tapping the current star clears it when allowed) and tells the change listener.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ScaleRatingBar extends LinearLayout {
    public interface OnRatingChangeListener { void onRatingChange(ScaleRatingBar bar, float rating, boolean fromUser); }

    private int numStars = 5, minStars, padding, emptyRes, filledRes;
    private float rating;
    private boolean indicator, clearEnabled = true;
    private OnRatingChangeListener listener;

    public ScaleRatingBar(Context c) { this(c, null); }
    public ScaleRatingBar(Context c, AttributeSet a) { super(c, a); stars(); }

    private void stars() {
        removeAllViews();
        for (int i = 1; i <= numStars; i++) {
            ImageView v = new ImageView(getContext());
            v.setPadding(padding, padding, padding, padding);
            int n = i;
            v.setOnClickListener(x -> { if (!indicator) change(n == rating && clearEnabled ? 0 : n, true); });
            addView(v);
        }
        paint();
    }

    private void paint() {
        for (int i = 0; i < getChildCount(); i++) {
            // A rating of 2.5 fills three whole stars; the library fills part of one.
            int res = i < rating ? filledRes : emptyRes;
            if (res != 0) ((ImageView) getChildAt(i)).setImageResource(res);
        }
    }

    private void change(float r, boolean fromUser) {
        r = Math.max(minStars, Math.min(numStars, r));
        if (r == rating) return;
        rating = r;
        paint();
        if (listener != null) listener.onRatingChange(this, r, fromUser);
    }

    public void setRating(float r) { change(r, false); }
    public void setNumStars(int n) { numStars = n; stars(); }
    public void setMinimumStars(int n) { minStars = n; }
    public void setStarPadding(int p) { padding = p; stars(); }
    /**
     * Ignored here; the library rounds ratings to this step, such as halves.
     */
    public void setStepSize(float s) { }
    public void setIsIndicator(boolean b) { indicator = b; }
    /**
     * Ignored here; the library lets a drag over the stars set the rating.
     */
    public void setScrollable(boolean b) { }
    public void setClearRatingEnabled(boolean b) { clearEnabled = b; }
    public void setEmptyDrawableRes(int res) { emptyRes = res; paint(); }
    public void setFilledDrawableRes(int res) { filledRes = res; paint(); }
    public void setOnRatingChangeListener(OnRatingChangeListener l) { listener = l; }
}
