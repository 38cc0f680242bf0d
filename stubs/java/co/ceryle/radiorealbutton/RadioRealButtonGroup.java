// Stand-in for the unserved RadioRealButton library: the code only declares fields of this type.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RadioRealButtonGroup extends LinearLayout {
    public RadioRealButtonGroup(Context c) { super(c); }
    public RadioRealButtonGroup(Context c, AttributeSet a) { super(c, a); }
}
