// Stand-in for the unserved PickImage library: one picked image (local file path, bitmap)
// or the error that stopped the pick.
package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;

public class PickResult {
    private String path;
    private Bitmap bitmap;
    private Exception error;

    public String getPath() { return path; }
    public PickResult setPath(String p) { path = p; return this; }
    public Bitmap getBitmap() { return bitmap; }
    public PickResult setBitmap(Bitmap b) { bitmap = b; return this; }
    public Exception getError() { return error; }
    public PickResult setError(Exception e) { error = e; return this; }
}
