// Stand-in for the unserved record-view library: the callbacks of one record gesture.
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();
    void onCancel();
    void onFinish(long recordTime);
    void onLessThanSecond();
}
