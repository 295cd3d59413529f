package com.bytedance.sdk.open.douyin.model;

import com.bytedance.sdk.open.aweme.base.BaseReq;
import com.bytedance.sdk.open.aweme.base.BaseResp;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.ShareParam;

import java.util.ArrayList;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public class OpenRecord {
    public static class Request extends BaseReq {
        public String mState;
        public ArrayList<String> mHashTagList;
        public MicroAppInfo mMicroAppInfo;
        public ShareParam shareParam;
    }

    public static class Response extends BaseResp {
    }
}
