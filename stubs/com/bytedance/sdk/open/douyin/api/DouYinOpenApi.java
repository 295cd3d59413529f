/*
 * Each feature check here asks only whether the package is installed. authorize, share,
 * shareToContacts and openRecordPage start the caller's own activity with a result Intent, and
 * handleIntent turns that Intent back into the matching response type.
 */
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.BaseReq;
import com.bytedance.sdk.open.aweme.base.BaseResp;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.model.OpenRecord;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;

/**
 * Stand-in for the Douyin open SDK's API and for the Douyin app behind it (neither is here).
 * Whether the app is installed comes from the PackageManager. A request is answered at once, as
 * the app would after the user confirms: every media item is opened, then the request's
 * callerLocalEntry activity in the caller's package is started with the answer in its extras.
 */
public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";

    private static final String EXTRA_TYPE = "douyin.resp.type";
    private static final String EXTRA_CODE = "douyin.resp.errorCode";
    private static final String EXTRA_MSG = "douyin.resp.errorMsg";
    private static final String EXTRA_STATE = "douyin.resp.state";
    private static final String EXTRA_AUTH_CODE = "douyin.resp.authCode";
    private static final String EXTRA_GRANTED = "douyin.resp.grantedPermissions";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Activity activity;

    public DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    public boolean isAppInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAppSupportAuthorization() {
        return isAppInstalled();
    }

    public boolean isAppSupportShare() {
        return isAppInstalled();
    }

    public boolean isShareSupportFileProvider() {
        return isAppInstalled();
    }

    public boolean isAppSupportShareToContacts() {
        return isAppInstalled();
    }

    public boolean isAppSupportShareToPublish() {
        return isAppInstalled();
    }

    public boolean isSupportOpenRecordPage() {
        return isAppInstalled();
    }

    public boolean isAppSupportMixShare() {
        return isAppInstalled();
    }

    public boolean isSupportSwitchAccount() {
        return isAppInstalled();
    }

    public boolean authorize(Authorization.Request request) {
        if (!isAppInstalled()) {
            return false;
        }
        // Granted permissions are built here from scope and optionalScope1 only, with
        // optionalScope0 left out. With the real SDK, the Douyin app reports what the user
        // granted.
        String granted = request.scope;
        if (request.optionalScope1 != null && request.optionalScope1.length() > 0) {
            granted = granted + "," + request.optionalScope1;
        }
        // The auth code is a random 16-digit hex string made here, not one issued by Douyin.
        Intent answer = answer("auth", request, request.state, null)
                .putExtra(EXTRA_AUTH_CODE, String.format("%016x", RANDOM.nextLong()))
                .putExtra(EXTRA_GRANTED, granted);
        activity.startActivity(answer);
        return true;
    }

    public boolean share(Share.Request request) {
        return send("share", request, request.mState, request.mMediaContent);
    }

    public boolean shareToContacts(ShareToContact.Request request) {
        return send("contact", request, request.mState, request.mMediaContent);
    }

    public boolean openRecordPage(OpenRecord.Request request) {
        return send("record", request, request.mState, null);
    }

    private boolean send(String type, BaseReq request, String state, MediaContent media) {
        if (!isAppInstalled()) {
            return false;
        }
        activity.startActivity(answer(type, request, state, media));
        return true;
    }

    /**
     * The app's answer: code 0, or -1 and the first media item that it could not open.
     */
    private Intent answer(String type, BaseReq request, String state, MediaContent media) {
        int code = 0;
        String msg = null;
        if (media != null && media.mMediaObject != null) {
            for (String item : media.mMediaObject.paths()) {
                if (!canOpen(item)) {
                    code = -1;
                    msg = "cannot open " + item;
                    break;
                }
            }
        }
        return new Intent()
                .setClassName(activity.getPackageName(), request.callerLocalEntry)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_CODE, code)
                .putExtra(EXTRA_MSG, msg)
                .putExtra(EXTRA_STATE, state);
    }

    private boolean canOpen(String item) {
        try (InputStream in = item.startsWith("content:")
                ? activity.getContentResolver().openInputStream(Uri.parse(item))
                : new FileInputStream(item)) {
            return in != null && in.read() >= 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads an answer back into its response and hands it to the handler.
     */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        String type = intent == null ? null : intent.getStringExtra(EXTRA_TYPE);
        BaseResp resp;
        if ("auth".equals(type)) {
            Authorization.Response auth = new Authorization.Response();
            auth.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
            auth.grantedPermissions = intent.getStringExtra(EXTRA_GRANTED);
            resp = auth;
        } else if ("share".equals(type)) {
            resp = new Share.Response();
        } else if ("contact".equals(type)) {
            resp = new ShareToContact.Response();
        } else if ("record".equals(type)) {
            resp = new OpenRecord.Response();
        } else {
            handler.onErrorIntent(intent);
            return false;
        }
        resp.errorCode = intent.getIntExtra(EXTRA_CODE, -1);
        resp.errorMsg = intent.getStringExtra(EXTRA_MSG);
        resp.state = intent.getStringExtra(EXTRA_STATE);
        handler.onResp(resp);
        return true;
    }
}
