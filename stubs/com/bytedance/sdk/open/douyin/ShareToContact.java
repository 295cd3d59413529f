package com.bytedance.sdk.open.douyin;

import com.bytedance.sdk.open.aweme.base.BaseReq;
import com.bytedance.sdk.open.aweme.base.BaseResp;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public class ShareToContact {
    public static class Request extends BaseReq {
        public String mState;
        public MediaContent mMediaContent;
        public ContactHtmlObject htmlObject;
    }

    public static class Response extends BaseResp {
    }
}
