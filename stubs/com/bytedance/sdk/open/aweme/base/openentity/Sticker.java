package com.bytedance.sdk.open.aweme.base.openentity;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public abstract class Sticker {
    public float offsetX = 0.5f;
    public float offsetY = 0.5f;
    public float normalizedSizeX;
    public float normalizedSizeY;
    public float scale = 1;
    public float rotate;
}
