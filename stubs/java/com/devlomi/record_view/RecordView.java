// Stand-in for the unserved record-view library: shown only while recording, with a running
// timer; it passes the record gesture of its RecordButton on to the OnRecordListener.
package com.devlomi.record_view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;
import android.widget.FrameLayout;

public class RecordView extends FrameLayout {
    private final Chronometer timer;
    private OnRecordListener listener;
    private boolean recording;

    public RecordView(Context c) { this(c, null); }
    public RecordView(Context c, AttributeSet a) {
        super(c, a);
        timer = new Chronometer(c);
        addView(timer);
        setVisibility(GONE);
    }

    public void setOnRecordListener(OnRecordListener l) { listener = l; }

    void start() {
        recording = true;
        setVisibility(VISIBLE);
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
        if (listener != null) listener.onStart();
    }

    private boolean stop() {
        if (!recording) return false;
        recording = false;
        timer.stop();
        setVisibility(GONE);
        return listener != null;
    }

    void cancel() { if (stop()) listener.onCancel(); }

    void finish(long time) {
        if (!stop()) return;
        if (time < 1000) listener.onLessThanSecond();
        else listener.onFinish(time);
    }
}
