package com.eldevel.yuntooapk.utils;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Files under the app's storage: saved and shared images, the start-screen image cache, and the
 * date rules that go with them.
 */
public class FileUtils {

    public static SharedPreferences getSharedPreferences() {
        return AppUtils.getPrefs();
    }

    /**
     * Where images the user saves go ("artapp/" under the app's external files), ends with a
     * separator.
     */
    public static String getRootPath() {
        return UiUtils.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator
                + "artapp" + File.separator;
    }

    /**
     * Where working files (captures, images to share, the start-screen images) go, ends with a
     * separator.
     */
    public static String getStoragePath() {
        return UiUtils.getContext().getExternalCacheDir().getAbsolutePath() + File.separator;
    }

    /**
     * Name of the last path segment without its extension: "http://a/b/c.jpg" gives "c".
     */
    public static String getFileName(String url) {
        String name = url.substring(url.lastIndexOf("/") + 1);
        if (name.contains(".")) {
            name = name.substring(0, name.lastIndexOf("."));
        }
        return name;
    }

    /**
     * MD5 of the text in hex, a file name that stays the same for the same url.
     */
    public static String hashName(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the stream into the file at path, creating its directories; an existing file is kept
     * unless overwrite is true. The stream is closed.
     */
    public static void saveStream(InputStream in, String path, boolean overwrite) {
        File file = new File(path);
        OutputStream out = null;
        try {
            if (file.exists() && !overwrite) {
                return;
            }
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the bitmap as a PNG under the storage path and returns the file's path.
     */
    public static String saveBitmap(Bitmap bitmap) throws IOException {
        File file = new File(getStoragePath() + "capture" + File.separator + System.currentTimeMillis() + ".png");
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Keeps a downloaded start-screen image under a name made from its url.
     */
    public static void saveImage(byte[] data, String url) {
        saveStream(new ByteArrayInputStream(data), getImagePath(url), true);
    }

    public static boolean isImageCached(String url) {
        return new File(getImagePath(url)).exists();
    }

    private static String getImagePath(String url) {
        return getStoragePath() + "image" + File.separator + hashName(url);
    }

    /**
     * A "file://" uri or an absolute path of an existing file.
     */
    public static boolean isLocalFile(String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith("file://")) {
            return true;
        }
        return url.startsWith("/") && new File(url).exists();
    }

    public static Uri getLocalFileUri(String url) {
        if (url.startsWith("file://")) {
            return Uri.parse(url);
        }
        return Uri.fromFile(new File(url));
    }

    /**
     * Whether the day currentDate lies from showTime to endTime, both days included. Dates are
     * "yyyy-MM-dd" (single-digit month and day allowed); anything after the date is ignored.
     */
    public static boolean isInShowPeriod(String showTime, String endTime, String currentDate) throws ParseException {
        Date current = parseDate(currentDate);
        return !current.before(parseDate(showTime)) && !current.after(parseDate(endTime));
    }

    /**
     * Where currentDate stands to the period from startTime to endTime: 0 inside it (both days
     * included), -1 before it, 1 after it.
     */
    public static int getExhibitionStatus(String startTime, String endTime, String currentDate) throws ParseException {
        Date current = parseDate(currentDate);
        if (current.before(parseDate(startTime))) {
            return -1;
        }
        if (current.after(parseDate(endTime))) {
            return 1;
        }
        return 0;
    }

    private static Date parseDate(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(date.trim());
    }
}
