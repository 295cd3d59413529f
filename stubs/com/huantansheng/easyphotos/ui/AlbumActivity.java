package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the EasyPhotos album screen (a device UI that is not here). It shows nothing and
 * picks as a user tapping the first thumbnails would: the newest files of the asked kind in the
 * device's DCIM folder, at most the asked count. It finishes with RESULT_OK and the selection
 * under "keyOfEasyPhotosResult", or RESULT_CANCELED when there is none, as a cancel that it also
 * tells the album's callback.
 */
public class AlbumActivity extends Activity {
    public static final String EXTRA_ONLY_VIDEO = "onlyVideo";
    public static final String EXTRA_VIDEO = "video";
    public static final String EXTRA_COUNT = "count";

    /** The callback of the album started last. */
    public static SelectCallback callback;

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "avi");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean onlyVideo = getIntent().getBooleanExtra(EXTRA_ONLY_VIDEO, false);
        boolean video = onlyVideo || getIntent().getBooleanExtra(EXTRA_VIDEO, false);
        int count = getIntent().getIntExtra(EXTRA_COUNT, 1);

        // Only the top level of DCIM is listed here, while EasyPhotos queries the whole media
        // store.
        File[] files = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).listFiles();
        List<File> newest = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        newest.sort(Comparator.comparingLong(File::lastModified).reversed().thenComparing(File::getName));

        ArrayList<Photo> selected = new ArrayList<>();
        for (File file : newest) {
            String name = file.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            boolean isVideo = VIDEOS.contains(ext);
            boolean wanted = isVideo ? video : !onlyVideo && IMAGES.contains(ext);
            if (!wanted || !file.isFile()) {
                continue;
            }
            if (selected.size() >= count) {
                break;
            }
            selected.add(isVideo ? video(file, ext) : image(file, ext));
        }
        if (selected.isEmpty()) {
            setResult(RESULT_CANCELED);
            if (callback != null) {
                callback.onCancel();
            }
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", selected));
        }
        finish();
    }

    private Photo image(File file, String ext) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        return new Photo(file.getName(), file.getPath(), file.lastModified(), bounds.outWidth, bounds.outHeight,
                file.length(), 0, "image/" + ("jpg".equals(ext) ? "jpeg" : ext));
    }

    private Photo video(File file, String ext) {
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            // not readable as a video: no duration
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
        return new Photo(file.getName(), file.getPath(), file.lastModified(), 0, 0, file.length(), duration, "video/" + ext);
    }
}
