// Stand-in for the unserved record-view library: a button whose press starts a record on its
// RecordView; release finishes it, a long slide sideways or a cancelled touch cancels it.
package com.devlomi.record_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import androidx.appcompat.widget.AppCompatImageView;

public class RecordButton extends AppCompatImageView {
    private RecordView recordView;
    private float downX;

    public RecordButton(Context c) { super(c); }
    public RecordButton(Context c, AttributeSet a) { super(c, a); }

    public void setRecordView(RecordView v) { recordView = v; }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (recordView == null) return super.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                recordView.start();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(e.getX() - downX) > 2 * getWidth()) recordView.cancel();
                break;
            case MotionEvent.ACTION_UP:
                recordView.finish(e.getEventTime() - e.getDownTime());
                break;
            case MotionEvent.ACTION_CANCEL:
                recordView.cancel();
        }
        return true;
    }
}
