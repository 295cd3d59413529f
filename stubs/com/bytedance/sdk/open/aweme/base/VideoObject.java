package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public class VideoObject implements MediaObject {
    public ArrayList<String> mVideoPaths = new ArrayList<>();

    @Override
    public List<String> paths() {
        return mVideoPaths;
    }
}
