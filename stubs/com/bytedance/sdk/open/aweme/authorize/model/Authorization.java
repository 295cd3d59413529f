package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.base.BaseReq;
import com.bytedance.sdk.open.aweme.base.BaseResp;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public class Authorization {
    public static class Request extends BaseReq {
        public String scope;
        public String state;
        public String optionalScope0;
        public String optionalScope1;
        public String commentId;
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String grantedPermissions;
    }
}
