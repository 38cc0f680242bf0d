// Stand-in for the unserved loading-button-android library: a Button that swaps its text for a
// progress mark while loading and gets it back on revert.
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatButton;

public class CircularProgressButton extends AppCompatButton {
    private CharSequence text;

    public CircularProgressButton(Context c) { super(c); }
    public CircularProgressButton(Context c, AttributeSet a) { super(c, a); }

    public void startAnimation() {
        if (text == null) text = getText();
        setText("…");
    }

    public void revertAnimation() {
        if (text != null) setText(text);
        text = null;
    }
}
