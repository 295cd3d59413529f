package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * Stand-in for part of the EasyPhotos album picker (a device UI that is not here): only the
 * members that this plug-in uses.
 */
public class EasyPhotos {
    /**
     * The camera, width and engine arguments are ignored here, unlike EasyPhotos.
     */
    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder(activity);
    }
}
