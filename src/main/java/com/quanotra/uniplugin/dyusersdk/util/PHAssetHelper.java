package com.quanotra.uniplugin.dyusersdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.quanotra.uniplugin.dyusersdk.VniDouyinModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Media helpers: sticker downloads, covers, base64 and md5 of local files.
 */
public class PHAssetHelper {
    /**
     * Downloads a remote image into the files folder, off the UI thread, and waits for it. Null
     * when the download fails.
     */
    public static String imageURL2Album(final String url) {
        // A one-slot array lets the worker hand the path back; it stays null on failure.
        final String[] saved = new String[1];
        // Network work runs off the calling thread, since Android throws
        // NetworkOnMainThreadException on the main thread; join still blocks the caller.
        Thread worker = new Thread(() -> {
            try {
                // For ".../p.png" this gives "sticker_<millis>_p.png".
                String name = "sticker_" + System.currentTimeMillis() + "_" + HttpHelper.fileName(url);
                saved[0] = HttpHelper.fetch(VniDouyinModule.getContext(), url, name).getPath();
            } catch (Exception e) {
                VniDouyinModule.printLogger("PHAssetHelper", "贴纸下载失败：" + e);
            }
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored; the result may then be null while the download still
            // runs.
            Thread.currentThread().interrupt();
        }
        return saved[0];
    }

    /**
     * The image, or a video's first frame, scaled to width when width > 0; imageWidth and
     * imageHeight are the media's own size. Null when nothing can be decoded.
     */
    public static AsyncQuery.Result getCover(Activity activity, String path, double width) {
        if (!new File(path).canRead()) {
            return null;
        }
        // Null for anything that is not a decodable image, which is then tried as a video.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                bitmap = retriever.getFrameAtTime();
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // nothing to release
                }
            }
        }
        if (bitmap == null) {
            return null;
        }
        AsyncQuery.Result cover = new AsyncQuery.Result();
        cover.imageWidth = bitmap.getWidth();
        cover.imageHeight = bitmap.getHeight();
        if (width > 0) {
            // Height keeps the aspect ratio and is at least 1: width 20 for a 40x20 image gives
            // 20*20/40 = 10.
            int height = (int) Math.max(1, Math.round(width * cover.imageHeight / cover.imageWidth));
            // The width is truncated, so 10.7 becomes 10.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) width, height, true);
        }
        cover.result = bitmap;
        return cover;
    }

    /**
     * png, or jpg/jpeg, at quality 0..1; Base64 without line breaks. Null for no bitmap.
     */
    public static String image2Base64(Bitmap bitmap, String type, double quality) {
        if (bitmap == null) {
            return null;
        }
        Bitmap.CompressFormat format = "jpg".equalsIgnoreCase(type) || "jpeg".equalsIgnoreCase(type)
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 0.9 gives 90; PNG ignores the quality.
        bitmap.compress(format, (int) Math.round(quality * 100), out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Lower-case hex md5 of the file's bytes; null when it cannot be read.
     */
    public static String getMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the file.
            while ((n = in.read(buffer)) > 0) {
                md5.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // Bytes come out unsigned, two digits each: -1 gives "ff", 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject getExtraInfo(Photo photo) {
        JSONObject info = new JSONObject();
        info.put("path", photo.path);
        info.put("name", photo.name);
        info.put("type", photo.type);
        info.put("size", photo.size);
        info.put("width", photo.width);
        info.put("height", photo.height);
        info.put("duration", photo.duration);
        info.put("time", photo.time);
        return info;
    }
}
