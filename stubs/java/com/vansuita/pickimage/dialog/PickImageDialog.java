// Stand-in for the unserved PickImage library: show() adds a headless fragment that asks for an
// image with ACTION_GET_CONTENT; the picked image is copied to a cache file and handed, with its
// path and bitmap, to the IPickResult (the activity itself when it is one). A cancelled pick
// reports nothing.
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PickImageDialog extends Fragment {
    private IPickResult listener;

    /**
     * The setup is ignored here; the library's dialog takes its options from it.
     */
    public static PickImageDialog build(PickSetup setup) { return new PickImageDialog(); }

    public PickImageDialog setOnPickResult(IPickResult l) { listener = l; return this; }

    public PickImageDialog show(FragmentActivity a) {
        if (listener == null && a instanceof IPickResult) listener = (IPickResult) a;
        if (isAdded()) pick();
        else a.getSupportFragmentManager().beginTransaction().add(this, "PickImageDialog").commitNowAllowingStateLoss();
        return this;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (state == null) pick();
    }

    private void pick() {
        // Goes straight to a content picker; the library first shows a dialog offering camera or
        // gallery.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        if (result != Activity.RESULT_OK || data == null || data.getData() == null) {
            close();
            return;
        }
        Uri uri = data.getData();
        PickResult r = new PickResult();
        try {
            File f;
            if ("file".equals(uri.getScheme())) f = new File(uri.getPath());
            else {
                Context c = requireContext();
                f = new File(c.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
                try (InputStream in = c.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(f)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            }
            r.setPath(f.getAbsolutePath()).setBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
        } catch (Exception e) {
            r.setError(e);
        }
        close();
        if (listener != null) listener.onPickResult(r);
    }

    private void close() {
        getParentFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
    }
}
