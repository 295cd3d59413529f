package com.bytedance.sdk.open.aweme.base.openentity;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public class CustomSticker extends Sticker {
    public String path;
    public int startTime;
    public int endTime;
}
