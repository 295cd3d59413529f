/*
 * Builds requests for the Douyin open SDK and hands them to it: capability checks, authorization
 * login, sharing to a contact, sharing into the app's create flow, and extra options for record
 * requests. Each public entry makes a fresh DouYinOpenApi from the activity, fills a request from
 * a fastjson argument object, logs it through VniDouyinModule.printObjectLogger, and returns the
 * SDK call's boolean. The private add helpers each read a few argument keys and write onto one
 * ShareParam, which share attaches only when isNewShare finds a qualifying field. getExtraInfoData
 * turns an "extraInfoData" map into the Bundle used as request extras. Nothing is kept between
 * calls.
 */
package com.quanotra.uniplugin.dyusersdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.ImageAlbumObject;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.MixObject;
import com.bytedance.sdk.open.aweme.base.MusicParamObject;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.base.openentity.permission.DownloadType;
import com.bytedance.sdk.open.aweme.base.openentity.permission.PrivateStatus;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;
import com.bytedance.sdk.open.douyin.model.OpenRecord;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.quanotra.uniplugin.dyusersdk.activity.AppHelper;
import com.quanotra.uniplugin.dyusersdk.util.Bool;
import com.quanotra.uniplugin.dyusersdk.util.Dict2DouyinObj;
import com.quanotra.uniplugin.dyusersdk.util.Files;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DyHelper {
    /**
     * Both checks build a new DouYinOpenApi on every call and return the SDK's answer unchanged;
     * nothing is cached.
     */
    public static boolean hasShare(Activity activity) {
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(activity);
        return douYinOpenApi.isAppSupportShare();
    }

    public static boolean hasInstall(Activity activity) {
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(activity);
        return douYinOpenApi.isAppInstalled();
    }

    /**
     * 授权登录
     */
    public static boolean login(Activity activity, JSONObject args, String scope, String state, List<String> uncheckedScopes, List<String> checkedScopes) {
        // args must be non-null, since getString and getExtraInfoData are called on it
        // unconditionally; commentId and state are copied only when present, so otherwise the
        // request keeps its own defaults.
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(activity);
        Authorization.Request auth = new Authorization.Request();
        String commentId = args.getString("commentId");
        if (commentId != null) {
            auth.commentId = commentId;
        }
        if (scope == null || scope.length() == 0) {
            scope = "user_info";
        }
        // A substring test, so user_info is prepended only when absent: an empty scope becomes
        // "user_info", and "mobile" becomes "user_info,mobile".
        if (!scope.contains("user_info")) {

            scope = String.format("user_info,%s", scope);
        }
        auth.scope = scope; // 不要漏了user_info
        if (state != null && state.length() > 0) {
            // 用于保持请求和回调状态，授权请求后原样带回给第三方，为了防止csrf攻击（跨站请求伪造攻击），
            // 建议第三方带上该参数，可设置为简单的随机数加session进行校验
            auth.state = state;
        }

        // A plain class-name string for the activity that receives the authorization result;
        // renaming or moving that class does not update it.
        auth.callerLocalEntry = "com.quanotra.uniplugin.dyusersdk.activity.DouYinLoginRespActivity";
        // Unchecked scopes go to optionalScope0 and checked scopes to optionalScope1, each
        // flattened by AppHelper.join.
        auth.optionalScope0 = AppHelper.join(uncheckedScopes);
        auth.optionalScope1 = AppHelper.join(checkedScopes);
        // When args has no "extraInfoData", this is an empty Bundle rather than null.
        auth.extras = DyHelper.getExtraInfoData(args);
        VniDouyinModule.printObjectLogger("用户授权登录", auth);
        return douYinOpenApi.authorize(auth);
    }

    /**
     * 添加分享内容到消息草稿箱
     */
    public static boolean share2user(Activity activity, JSONObject args, ShareType shareType, String mState, String mediaPath, JSONObject options) {
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(activity);
        ShareToContact.Request request = new ShareToContact.Request();
        // mediaPath is wrapped in a one-element list because Files.convertAsContent is given a
        // list here.
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(mediaPath);
        if (mState != null && mState.length() > 0) {
            request.mState = mState;
        }
        // Only one branch applies, chosen by shareType. Video and image paths are converted with
        // Files.convertAsContent before they are handed over.
        if (shareType == ShareType.video) {
            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = Files.convertAsContent(paths);
            MediaContent content = new MediaContent();
            content.mMediaObject = videoObject;
            request.mMediaContent = content;
        }
        if (shareType == ShareType.image) {
            ImageObject imageObject = new ImageObject();
            imageObject.mImagePaths = Files.convertAsContent(paths);
            MediaContent content = new MediaContent();
            content.mMediaObject = imageObject;
            request.mMediaContent = content;
        }
        // For links the options keys map as url to html, desc to description, title to title and
        // cover to thumbnail URL; with null options a link request carries no htmlObject and no
        // media content.
        if (shareType == ShareType.link && options != null) {
            ContactHtmlObject htmlObject = new ContactHtmlObject();
            htmlObject.setHtml(options.getString("url"));
            htmlObject.setDiscription(options.getString("desc"));
            htmlObject.setTitle(options.getString("title"));
            htmlObject.setThumbUrl(options.getString("cover"));
            request.htmlObject = htmlObject;
        }
        request.extras = getExtraInfoData(args);
        request.callerLocalEntry = "com.quanotra.uniplugin.dyusersdk.activity.DouYinShareUserRespActivity";
        VniDouyinModule.printObjectLogger("分享给用户", request);
        return douYinOpenApi.shareToContacts(request);
    }

    /**
     * Chooses which branch of share2user fills the request.
     */
    public enum ShareType {
        video, image, link
    }

    /**
     * Chooses which media object share builds; the constants are used only by identity here.
     */
    public enum MediaType {
        DouyinOpenSDKShareMediaTypeImage, DouyinOpenSDKShareMediaTypeVideo, DouyinOpenSDKShareMediaTypeMix
    }

    /**
     * Constant names are matched against the "startpage" argument through valueOf, so the
     * lowercase spelling is part of the accepted input.
     */
    public enum LandPage {
        clip, edit, publish
    }

    /**
     * 分享到抖音
     */
    public static boolean share(Activity activity, MediaType type, JSONObject args, ArrayList<String> mHashTagList,
                                String mState, MicroAppInfo mMicroAppInfo,
                                ArrayList<Photo> mPhotoList, List<String> mediaPaths) {
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(activity);
        // "clip" is passed as the fallback; a value naming none of the LandPage constants makes
        // valueOf throw IllegalArgumentException before any request is built.
        String startPage = AppHelper.getValue(args, "startpage", "clip");
        LandPage landPage = LandPage.valueOf(startPage);
        Share.Request request = new Share.Request();
        if (mHashTagList != null && !mHashTagList.isEmpty()) {
            request.mHashTagList = mHashTagList;
        }
        if (mState != null && mState.length() > 0) {
            request.mState = mState;
        }
        if (mMicroAppInfo != null) {
            request.mMicroAppInfo = mMicroAppInfo;
        }
        request.extras = getExtraInfoData(args);
        // The helpers below must all run before isNewShare, which inspects the fields they set to
        // decide whether param is attached at all.
        ShareParam param = new ShareParam();
        addShareBackground(param, args);
        addStickers(param, args);
        addShareTitle(param, args);
        addMusicObject(param, args);
        addPoiId(param, args);
        addOtherOptions(param, args);
        checkIfEnablePublishStory(request, args);
        addFeature(request, args);
        if (isNewShare(param)) {
            request.newShare = true;
            request.shareParam = param;
        }
        // 设置分享回调的Activity入口
        request.callerLocalEntry = "com.quanotra.uniplugin.dyusersdk.activity.DouYinShareRespActivity";
        MediaContent mediaContent;
        // Explicit mediaPaths take precedence over the picked photos. Image paths go to
        // ImageAlbumObject as given, while video paths pass through Files.convertAsContent.
        if (type == MediaType.DouyinOpenSDKShareMediaTypeImage) {
            ArrayList<String> imagePaths = new ArrayList<>();
            if (mediaPaths != null) {
                imagePaths.addAll(mediaPaths);
            } else {
                for (Photo photo : mPhotoList) {
                    imagePaths.add(photo.path);
                }
            }
            ImageAlbumObject imageObject = new ImageAlbumObject(imagePaths, true);
            mediaContent = new MediaContent();
            mediaContent.mMediaObject = imageObject;
            request.mMediaContent = mediaContent;
        } else if (type == MediaType.DouyinOpenSDKShareMediaTypeVideo) {
            VideoObject videoObject = new VideoObject();
            ArrayList<String> videoPaths = new ArrayList<>();
            // When taking picked items for the publish page, the loop stops after the first one:
            // three picked items give three paths for clip or edit, but one path for publish.
            if (mediaPaths == null) {
                for (Photo photo : mPhotoList) {
                    videoPaths.add(photo.path);
                    if (landPage == LandPage.publish) {
                        break;
                    }
                }
            } else {
                videoPaths.addAll(mediaPaths);
            }
            videoObject.mVideoPaths = Files.convertAsContent(videoPaths);
            mediaContent = new MediaContent();
            mediaContent.mMediaObject = videoObject;
            request.mMediaContent = mediaContent;
        } else if (type == MediaType.DouyinOpenSDKShareMediaTypeMix) {
            // The mix branch copies mediaPaths only and has no fallback to the picked photos.
            MixObject mixObject = new MixObject();
            mixObject.mMediaPaths = new ArrayList<>(mediaPaths);
            mediaContent = new MediaContent();
            mediaContent.mMediaObject = mixObject;
            request.mMediaContent = mediaContent;
        }
        // Reset first so the flag is true only when publish was requested and the installed app
        // reports support; otherwise it stays false.
        request.shareToPublish = false;
        if (landPage == LandPage.publish && douYinOpenApi.isAppSupportShareToPublish()) {
            request.shareToPublish = true;
        }
        VniDouyinModule.printObjectLogger("分享视频", request);
        return douYinOpenApi.share(request);
    }

    /**
     * Only these eight fields count. A background with just topColor, bottomColor or dailyScale
     * sets none of them, so isNewShare is false, the whole ShareParam is dropped and those
     * settings never reach the request.
     */
    private static boolean isNewShare(ShareParam param) {
        return param.stickersObject != null || param.titleObject != null
                || param.musicParamObject != null || param.shareDailyH5Path != null
                || param.shareDailyBGUrl != null || param.poiId != null
                || param.privateStatus != null || param.downloadType != null;
    }

    private static void addFeature(Share.Request request, JSONObject args) {
        // Uses containsKey, so a present key with a null value still overwrites feature with null.
        if (args.containsKey("feature")) {
            request.feature = args.getString("feature");
        }
    }

    /**
     * 加上分享的标题
     */
    private static void addShareTitle(ShareParam param, JSONObject args) {
        // "titleObject" wins over "title"; in both cases Dict2DouyinObj receives the whole args,
        // not the matched value. A plain string title is only logged and ignored.
        if (args.containsKey("titleObject")) {
            Dict2DouyinObj.addDouyinShareTitle(param, args);
        } else if (args.containsKey("title")) {
            Object obj = args.get("title");
            if (obj instanceof JSONObject) {
                Dict2DouyinObj.addDouyinShareTitle(param, args);
            } else {
                Log.d("DyHelper", "发现title不是JSONObject");
            }
        }
    }

    /**
     * 加上poi_id
     */
    private static void addPoiId(ShareParam param, JSONObject args) {
        // Copied as a string whenever the key exists, which by itself makes isNewShare true.
        if (args.containsKey("poiId")) {
            param.poiId = args.getString("poiId");
        }
    }

    /**
     * 加上音乐配置
     */
    private static void addMusicObject(ShareParam param, JSONObject args) {
        // bgMusicId bgMusicStart
        if (args.containsKey("bgMusicId")) {
            // The music object exists only when bgMusicId is given; bgMusicStart alone is ignored,
            // and when absent start keeps its default.
            MusicParamObject musicObject = new MusicParamObject();
            musicObject.musicId = args.getString("bgMusicId");
            if (args.containsKey("bgMusicStart")) {
                musicObject.start = args.getInteger("bgMusicStart");
            }
            param.musicParamObject = musicObject;
        }
    }

    /**
     * * 加上莫名其妙的权限之类的配置
     */
    private static void addOtherOptions(ShareParam param, JSONObject args) {
        // Values must equal an enum constant name exactly. A mismatch, or null, makes valueOf
        // throw; the exception is caught and printed and the field stays null, so the share still
        // proceeds.
        if (args.containsKey("privateStatus")) {
            String v = args.getString("privateStatus");
            try {
                param.privateStatus = PrivateStatus.valueOf(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (args.containsKey("downloadType")) {
            String v = args.getString("downloadType");
            try {
                param.downloadType = DownloadType.valueOf(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 给其他给抖音授予权限
     */
    public static void addAuthForOther(Activity activity, Uri contentUri) {
        // Grants read access to the content URI to three package names one after another, so
        // whichever of those apps is installed can open media handed over as content URIs.
        activity.grantUriPermission("com.ss.android.ugc.aweme", contentUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 如果嗅探到以下包名，也需要加上
        activity.grantUriPermission("com.ss.android.ugc.aweme.lite", contentUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.grantUriPermission("com.ss.android.ugc.live", contentUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * 支持发布到故事里面
     */
    private static void checkIfEnablePublishStory(Share.Request request, JSONObject args) {
        // shareToType is set only when the flag is true; otherwise the request keeps its default.
        if (Bool.isTrue(args, "enablePublishStory")) {
            request.shareToType = 1;
        }
    }

    /**
     * 加上分享的背景效果
     */
    private static void addShareBackground(ShareParam param, JSONObject args) {
        // Every sub-key is optional. Color.parseColor accepts forms such as "#RRGGBB" or
        // "#AARRGGBB" and throws IllegalArgumentException otherwise, which is not caught here and
        // ends the whole share call.
        if (args.containsKey("backgroundModel")) {
            JSONObject backgroundModel = args.getJSONObject("backgroundModel");
            if (backgroundModel.containsKey("dailyScale")) {
                param.dailyScale = backgroundModel.getFloat("dailyScale");
            }
            if (backgroundModel.containsKey("topColor")) {
                param.shareDailyBGBaseColor = Color.parseColor(backgroundModel.getString("topColor"));
            }
            if (backgroundModel.containsKey("bottomColor")) {
                param.shareDailyBGComplementaryColor = Color.parseColor(backgroundModel.getString("bottomColor"));
            }
            if (backgroundModel.containsKey("webImageURL")) {
                // Of the background fields, only this URL makes isNewShare true.
                param.shareDailyBGUrl = backgroundModel.getString("webImageURL");
            }
        }
    }

    /**
     * 贴纸相关
     */
    private static void addStickers(ShareParam param, JSONObject args) {
        // Every sticker kind is gated by "enable_sticker": without it all sticker keys are
        // ignored. Within each array, elements are passed to Dict2DouyinObj in order, and null or
        // empty arrays are skipped.
        if (Bool.isTrue(args, "enable_sticker")) {
            if (args.containsKey("stickers")) {
                JSONArray stickers = args.getJSONArray("stickers");
                if (stickers != null && stickers.size() > 0) {
                    for (int i = 0; i < stickers.size(); i++) {
                        JSONObject obj = stickers.getJSONObject(i);
                        Dict2DouyinObj.addSticker(param, obj);
                    }
                }
            }
            // 主播贴纸
            if (args.containsKey("mentionStickers")) {
                JSONArray mentionStickers = args.getJSONArray("mentionStickers");
                if (mentionStickers != null && mentionStickers.size() > 0) {
                    for (int i = 0; i < mentionStickers.size(); i++) {
                        JSONObject obj = mentionStickers.getJSONObject(i);
                        Dict2DouyinObj.addShareMentionSticker(param, obj);
                    }
                }
            }

            // 文字贴纸 hashtagStickers
            if (args.containsKey("hashtagStickers")) {
                JSONArray hashtagStickers = args.getJSONArray("hashtagStickers");
                if (hashtagStickers != null && hashtagStickers.size() > 0) {
                    if (param == null) {
                        param = new ShareParam();
                    }
                    for (int i = 0; i < hashtagStickers.size(); i++) {
                        JSONObject obj = hashtagStickers.getJSONObject(i);
                        Dict2DouyinObj.addShareHashtagSticker(param, obj);
                    }
                }
            }
            // POI贴纸 poiSticker
            if (args.containsKey("poiSticker")) {
                // Unlike the other sticker keys, "poiSticker" is a single object, not an array.
                Dict2DouyinObj.addPoiSticker(param, args.getJSONObject("poiSticker"));
            }

        }
    }

    /**
     * 添加extraInfoData
     */
    public static Bundle getExtraInfoData(JSONObject args) {
        // Always returns a Bundle, empty when "extraInfoData" is absent. Values whose type matches
        // none of the branches, including null, are skipped silently.
        Bundle extras = new Bundle();
        if (args.containsKey("extraInfoData")) {
            JSONObject extraInfoData = args.getJSONObject("extraInfoData");
            Set<String> keys = extraInfoData.keySet();
            for (String key : keys) {
                Object value = extraInfoData.get(key);
                // A value is treated as long when it is a Long or a string starting with "(long)";
                // the int test below runs first, so an Integer is never stored as a long.
                boolean isLong = value instanceof Long;
                String str = null;
                if (value instanceof String) {
                    str = (String) value;
                    isLong = isLong || str.startsWith("(long)");
                }
                // 字符串可用"(int)"或"(long)"前缀指定数字类型
                boolean isInt = value instanceof Integer;
                // For example "(int)42" is stored with putInt as 42, "(long)9000000000" with
                // putLong, and "42" without a prefix stays a string.
                if (isInt || (str != null && str.startsWith("(int)"))) {
                    if (isInt) {
                        extras.putInt(key, (Integer) value);
                    } else {
                        // replace removes every occurrence of the prefix text, not just the
                        // leading one; the rest must parse as a number or a NumberFormatException
                        // escapes this method.
                        String numStr = str.replace("(int)", "");
                        extras.putInt(key, Integer.parseInt(numStr));
                    }
                    continue;
                }
                if (isLong) {
                    if (value instanceof Long) {
                        extras.putLong(key, (Long) value);
                    } else {
                        String numStr = str.replace("(long)", "");
                        extras.putLong(key, Long.parseLong(numStr));
                    }
                } else if (value instanceof String) {
                    extras.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    extras.putBoolean(key, (Boolean) value);
                } else if (value instanceof Double) {
                    extras.putDouble(key, (Double) value);
                } else if (value instanceof Byte) {
                    extras.putByte(key, (Byte) value);
                } else if (value instanceof long[]) {
                    extras.putLongArray(key, (long[]) value);
                } else if (value instanceof int[]) {
                    extras.putIntArray(key, (int[]) value);
                } else if (value instanceof String[]) {
                    extras.putStringArray(key, (String[]) value);
                } else if (value instanceof boolean[]) {
                    extras.putBooleanArray(key, (boolean[]) value);
                } else if (value instanceof double[]) {
                    extras.putDoubleArray(key, (double[]) value);
                } else if (value instanceof byte[]) {
                    extras.putByteArray(key, (byte[]) value);
                }
            }
        }
        return extras;
    }

    /**
     * 添加抖音Create之外的扩展参数
     * * mHashTagList
     * * MicroAppInfo
     * * ShareParam
     */
    public static void addCreateOptions(OpenRecord.Request request, JSONObject options) {
        // Unlike share, this always attaches the ShareParam, whether or not isNewShare would
        // accept it, and sets no extras, feature or story flag.
        ArrayList<String> mHashTagList = AppHelper.getList(options, "hashtag");
        // The hashtag list is assigned only when non-empty, so an empty result leaves the
        // request's own value in place.
        if (!mHashTagList.isEmpty()) {
            request.mHashTagList = mHashTagList;
        }
        MicroAppInfo mMicroAppInfo = AppHelper.getMcApp(options, "mpInfo");
        if (mMicroAppInfo != null) {
            request.mMicroAppInfo = mMicroAppInfo;
        }
        ShareParam shareParam = new ShareParam();
        addShareBackground(shareParam, options);
        addStickers(shareParam, options);
        addShareTitle(shareParam, options);
        addMusicObject(shareParam, options);
        addPoiId(shareParam, options);
        addOtherOptions(shareParam, options);
        request.shareParam = shareParam;
    }
}
