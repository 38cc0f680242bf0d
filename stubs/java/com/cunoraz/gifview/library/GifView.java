// Stand-in for the unserved GifView library: a plain View (the code only shows it and clicks it).
package com.cunoraz.gifview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {
    public GifView(Context c) { super(c); }
    public GifView(Context c, AttributeSet a) { super(c, a); }
}
