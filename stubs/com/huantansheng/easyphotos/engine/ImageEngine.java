package com.huantansheng.easyphotos.engine;

/**
 * Stand-in for part of the EasyPhotos album picker (a device UI that is not here): only the
 * members that this plug-in uses.
 */
public interface ImageEngine {
}
