package com.galvator.passenger.mvp.view.Activities.Base;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A BasicActivity without the status bar. Subclasses put their layout into mainLayout.
 */
public abstract class FullScreenActivity extends BasicActivity {

    protected FrameLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mainLayout = BasicmainLayout;
    }
}
