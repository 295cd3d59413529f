package com.bytedance.sdk.open.aweme.base;

import com.bytedance.sdk.open.aweme.base.openentity.TitleMarker;

import java.util.ArrayList;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public class TitleObject {
    public String title;
    public String shortTitle;
    public ArrayList<TitleMarker> markers = new ArrayList<>();

    public void addMarker(TitleMarker marker) {
        markers.add(marker);
    }
}
