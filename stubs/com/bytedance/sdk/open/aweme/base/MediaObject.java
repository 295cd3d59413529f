package com.bytedance.sdk.open.aweme.base;

import java.util.List;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public interface MediaObject {
    /** The files or content URIs that the Douyin app opens. */
    List<String> paths();
}
