// Stand-in for the unserved rtlviewpager library: a plain ViewPager (pages keep their order).
package com.booking.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;
import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {
    public RtlViewPager(Context c) { super(c); }
    public RtlViewPager(Context c, AttributeSet a) { super(c, a); }
}
