package com.daldavik.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Base64;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The chat component's own helpers; nothing here depends on the app.
 */
public class UtilFunction {

    /**
     * Safe from any thread: the toast is posted to the main thread. A null context shows nothing.
     */
    public static void showToast(Context c, String msg) {
        if (c == null)
            return;
        Runnable r = () -> Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * The whole file as Base64 without line breaks.
     */
    public static String encodeFileToBase64Binary(String path) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Takes "yyyy-MM-dd HH:mm:ss" with or without ".SSS"; text that does not parse is returned as is.
     */
    public static String getHumanTime(String dateTime, Context c) {
        try {
            return getHumanTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(dateTime), c);
        } catch (ParseException e) {
            return dateTime;
        }
    }

    /**
     * The clock time, with the date too when it is not today.
     */
    public static String getHumanTime(Date d, Context c) {
        long t = d.getTime();
        return DateUtils.formatDateTime(c, t, DateUtils.FORMAT_SHOW_TIME
                | (DateUtils.isToday(t) ? 0 : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE));
    }
}
