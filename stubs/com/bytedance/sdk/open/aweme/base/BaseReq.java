package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public abstract class BaseReq {
    /** Class name of the activity in the caller's package that receives the answer. */
    public String callerLocalEntry;
    public Bundle extras;
}
