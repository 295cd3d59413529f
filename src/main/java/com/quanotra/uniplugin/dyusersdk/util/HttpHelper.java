package com.quanotra.uniplugin.dyusersdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.StandardCopyOption;

/**
 * Downloads, copies and deletes files in the app's external files folder, the folder that the
 * FileProvider shares with Douyin.
 */
public class HttpHelper {
    public interface DownEvent {
        void onDone(String url, String savedPath);

        void onError(String url, String err);
    }

    /**
     * Fetches url on a worker thread into the files folder under name. The event is answered on
     * the UI thread.
     */
    public static void download(final Activity activity, final String url, final String name, final DownEvent event) {
        // One thread per URL, so a list's events arrive in finishing order, not list order.
        new Thread(() -> {
            try {
                final String saved = fetch(activity, url, name).getPath();
                activity.runOnUiThread(() -> event.onDone(url, saved));
            } catch (Exception e) {
                activity.runOnUiThread(() -> event.onError(url, e.toString()));
            }
        }).start();
    }

    /**
     * Downloads each URL under its own file name.
     */
    public static void download(Activity activity, JSONArray urls, DownEvent event) {
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.getString(i);
            download(activity, url, fileName(url), event);
        }
    }

    /**
     * Saves url into the files folder under name, on the calling thread.
     */
    static File fetch(Context context, String url, String name) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = conn.getResponseCode();
            // Any code outside 200..299, such as 404, fails the download with an IOException.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " " + url);
            }
            File saved = new File(context.getExternalFilesDir(null), name);
            try (InputStream in = conn.getInputStream()) {
                // An existing file of the same name is overwritten.
                java.nio.file.Files.copy(in, saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return saved;
        } finally {
            // Runs on success and failure alike.
            conn.disconnect();
        }
    }

    /**
     * The last segment of the URL's path, without query or fragment; "" when there is none.
     */
    public static String fileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? "" : name;
    }

    /**
     * Copies the file into the files folder under a new name; null when it cannot be copied.
     */
    public static String copy(Activity activity, String path) {
        try {
            File source = new File(path);
            // The millisecond prefix keeps repeated copies of one file apart, e.g.
            // "<millis>_a.png".
            File copied = new File(activity.getExternalFilesDir(null), System.currentTimeMillis() + "_" + source.getName());
            // No REPLACE option: an existing target makes the copy fail and the method return
            // null.
            java.nio.file.Files.copy(source.toPath(), copied.toPath());
            return copied.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes each path and tells whether all of them are gone.
     */
    public static boolean deleteFile(Activity activity, JSONArray paths) {
        boolean allGone = true;
        for (int i = 0; i < paths.size(); i++) {
            File file = new File(paths.getString(i));
            // A file that was never there counts as gone.
            file.delete();
            // Every path is still deleted after one fails; only the result stays false.
            allGone = allGone && !file.exists();
        }
        return allGone;
    }
}
