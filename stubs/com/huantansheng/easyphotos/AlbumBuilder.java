package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.ui.AlbumActivity;

/**
 * Stand-in for part of the EasyPhotos album picker (a device UI that is not here): only the
 * members that this plug-in uses.
 */
public class AlbumBuilder {
    public static final int REQUEST_CODE = 0x3e7;

    private final Activity activity;
    private final Intent intent;

    AlbumBuilder(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, AlbumActivity.class);
    }

    public AlbumBuilder onlyVideo() {
        intent.putExtra(AlbumActivity.EXTRA_ONLY_VIDEO, true);
        return this;
    }

    public AlbumBuilder setVideo(boolean video) {
        intent.putExtra(AlbumActivity.EXTRA_VIDEO, video);
        return this;
    }

    /**
     * The authority is ignored here, while EasyPhotos keeps it for camera capture files.
     */
    public AlbumBuilder setFileProviderAuthority(String authority) {
        return this;
    }

    public AlbumBuilder setCount(int count) {
        intent.putExtra(AlbumActivity.EXTRA_COUNT, count);
        return this;
    }

    /**
     * Opens the album for result. The selection comes back through the caller's
     * onActivityResult; the callback only hears of a cancel.
     */
    public void start(SelectCallback callback) {
        AlbumActivity.callback = callback;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
