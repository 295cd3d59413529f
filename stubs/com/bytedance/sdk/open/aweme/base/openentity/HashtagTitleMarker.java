package com.bytedance.sdk.open.aweme.base.openentity;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public class HashtagTitleMarker extends TitleMarker {
    public String name;
}
