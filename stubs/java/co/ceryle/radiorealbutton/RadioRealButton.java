// Stand-in for the unserved RadioRealButton library: the code only declares fields of this type.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RadioRealButton extends Button {
    public RadioRealButton(Context c) { super(c); }
    public RadioRealButton(Context c, AttributeSet a) { super(c, a); }
}
