package com.bytedance.sdk.open.aweme.base;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public class MicroAppInfo {
    public String appId;
    public String appTitle;
    public String appUrl;
    public String description;
}
