// Stand-in for the unserved PickImage library: one picked image (uri, local file path, bitmap)
// or the error that stopped the pick.
package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;
import android.net.Uri;

public class PickResult {
    private Uri uri;
    private String path;
    private Bitmap bitmap;
    private Exception error;

    public Uri getUri() { return uri; }
    public PickResult setUri(Uri u) { uri = u; return this; }
    public String getPath() { return path; }
    public PickResult setPath(String p) { path = p; return this; }
    public Bitmap getBitmap() { return bitmap; }
    public PickResult setBitmap(Bitmap b) { bitmap = b; return this; }
    public Exception getError() { return error; }
    public PickResult setError(Exception e) { error = e; return this; }
}
