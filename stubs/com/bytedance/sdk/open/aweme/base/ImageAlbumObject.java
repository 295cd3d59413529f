package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public class ImageAlbumObject implements MediaObject {
    public ArrayList<String> mImagePaths;
    public boolean mIsAlbum;

    public ImageAlbumObject(ArrayList<String> imagePaths, boolean isAlbum) {
        mImagePaths = imagePaths;
        mIsAlbum = isAlbum;
    }

    @Override
    public List<String> paths() {
        return mImagePaths;
    }
}
