package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public class DouYinOpenApiFactory {
    private static String clientKey;

    public static void init(DouYinOpenConfig config) {
        clientKey = config.clientKey;
    }

    /**
     * Null until init has given a client key.
     */
    public static DouYinOpenApi create(Activity activity) {
        if (clientKey == null) {
            return null;
        }
        return new DouYinOpenApi(activity);
    }
}
