package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.BaseReq;
import com.bytedance.sdk.open.aweme.base.BaseResp;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.ShareParam;

import java.util.ArrayList;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public class Share {
    public static class Request extends BaseReq {
        public String mState;
        public ArrayList<String> mHashTagList;
        public MicroAppInfo mMicroAppInfo;
        public MediaContent mMediaContent;
        public boolean newShare;
        public ShareParam shareParam;
        public boolean shareToPublish;
        public int shareToType;
        public String feature;
    }

    public static class Response extends BaseResp {
    }
}
