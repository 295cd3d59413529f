package com.bytedance.sdk.open.aweme.base;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;
    public String state;

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
