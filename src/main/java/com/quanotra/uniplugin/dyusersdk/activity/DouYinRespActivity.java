/*
 * Receives an answer intent, lets the Douyin API parse it into a callback on this activity, and
 * reports a JSON result to the JS callback that the module keeps under key(). Subclasses differ
 * only in that key. The activity finishes in onCreate whatever the outcome. When no API object can
 * be created, the intent is handled as unparseable.
 */
package com.quanotra.uniplugin.dyusersdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.api.IApiEventHandler;
import com.quanotra.uniplugin.dyusersdk.VniDouyinModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Receives Douyin's answer to a request and reports it to the JS callback that the request's
 * flow stored under key().
 */
public abstract class DouYinRespActivity extends Activity implements IApiEventHandler {

    /**
     * Each subclass returns the module key for its request kind, and both getCall and getSource
     * look up by it.
     */
    protected abstract String key();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(this);
        if (douYinOpenApi == null) {
            onErrorIntent(getIntent());
        } else {
            douYinOpenApi.handleIntent(getIntent(), this);
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        JSONObject ret = new JSONObject();
        // finished is the SDK's success flag, and the error fields are copied as they come.
        ret.put("finished", resp.isSuccess());
        ret.put("errCode", resp.errorCode);
        ret.put("errString", resp.errorMsg);
        ret.put("state", resp.state);
        // Only login answers carry an auth code and granted permissions.
        if (resp instanceof Authorization.Response) {
            ret.put("authCode", ((Authorization.Response) resp).authCode);
            ret.put("grantedPermissions", ((Authorization.Response) resp).grantedPermissions);
        }
        VniDouyinModule.printObjectLogger("抖音返回", ret);
        report(ret);
    }

    @Override
    public void onErrorIntent(Intent intent) {
        report(AppHelper.makeError(500, "抖音返回的数据无法解析"));
    }

    private void report(JSONObject ret) {
        UniJSCallback callback = VniDouyinModule.getCall(key());
        // With no stored callback the result is dropped, and source is added only to a result that
        // is delivered.
        if (callback != null) {
            ret.put("source", VniDouyinModule.getSource(key()));
            callback.invoke(ret);
        }
    }
}
