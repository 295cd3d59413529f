package com.quanotra.uniplugin.dyusersdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.OpenRecord;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.quanotra.uniplugin.dyusersdk.activity.AppHelper;
import com.quanotra.uniplugin.dyusersdk.util.AsyncQuery;
import com.quanotra.uniplugin.dyusersdk.util.HttpHelper;
import com.quanotra.uniplugin.dyusersdk.util.PHAssetHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All pending-call state below is static, so it is shared by every instance of this module and
 * outlives any single JS call; instance methods only read the uni instance context.
 */
public class VniDouyinModule extends UniModule {
    /**
     * These keys index finalCallBack and finalSource. Each flow has one slot, so starting the same
     * flow again replaces the earlier callback and options.
     */
    public static final String KEY_LOGIN                      = "ssoLogin";
    public static final String KEY_SHARE                      = "keyshare";
    public static final String KEY_START_CREATE               = "keystartcreate";
    public static final String KEY_SHARE_USER                 = "keyshareuser";

    /**
     * Keys for the album and thumbnail flows; they live in the same two maps as the SDK flow keys
     * above, so every key string must stay distinct or one flow would overwrite another's entry.
     */
    public static final String KEY_PICK_MEDIA                 = "KEY_PICK_MEDIA";
    public static final String KEY_PICK_MEDIA_GET_DETAIL      = "KEY_PICK_MEDIA_GET_DETAIL";
    public static final String KEY_VIDEO_THUMB                = "KEY_VIDEO_THUMB";
    /**
     * Set from the uni instance at the start of most JS methods and read by getContext and
     * getAuthority; it stays null until the first such call.
     */
    private static Context context;

    /**
     * Names only the album-driven flows that onPhotoGot and onPhotoGotCancel dispatch on; ssoLogin
     * and startCreate never set it.
     */
    public enum RunType{
        Share,
        Share2User,
        PickMedia,
        PickMediaGetDetail,
    }
    /**
     * Last writer wins: whichever flow set this most recently receives the next selection or
     * cancel, even if an earlier flow's album is still open.
     */
    public static RunType current_run_type = RunType.Share;    //决定选择结果交给哪个流程处理

    /**
     * Pending JS callbacks by flow key; calling the same flow again overwrites the previous entry,
     * so only the newest caller is answered.
     */
    private static Map<String, UniJSCallback> finalCallBack = new HashMap<>();
    /**
     * Options of the pending call per flow key, read back when results arrive to rebuild share
     * parameters or to echo as "source"; some methods write extra fields such as final_save_at and
     * fileids into the same stored object.
     */
    private static Map<String, JSONObject> finalSource = new HashMap<>();

    /**
     * Public static lookup so code outside this class can reach the callback stored for a flow;
     * returns null when that flow was never started.
     */
    public static UniJSCallback getCall(String key_mode){
        if (finalCallBack.containsKey(key_mode))
            return  finalCallBack.get(key_mode);
        return null;
    }

    /**
     * Same lookup for the stored options; a plain get, so an unknown key also yields null.
     */
    public static JSONObject getSource(String key_mode){
        return finalSource.get(key_mode);
    }

    /**
     * Process-wide switch read by printLogger and printObjectLogger; once debugOn sets it, nothing
     * in this class turns it off again.
     */
    public static boolean APP_DEBUG_ON  = false;

    /**
     * Turns on debug logging for every instance, since the flag is static; the callback is invoked
     * directly, so it must not be null.
     */
    @UniJSMethod(uiThread = true)
    public void debugOn(JSONObject options, UniJSCallback callback){
        APP_DEBUG_ON = true;
        callback.invoke("debug模式已开启");
    }

    /**
     * Writes text both to logcat under the fixed APP-DEBUGGER tag and to standard output, and does
     * nothing while debugging is off.
     */
    public static void printLogger(String tag, String text){
        if (APP_DEBUG_ON){
            Log.d("APP-DEBUGGER", text);
            System.out.printf("APP-DEBUGGER %s%n", text);
        }
    }

    /**
     * Serialises any object with fastjson before logging; the flag is checked first so nothing is
     * serialised when debugging is off, and serialisation errors are caught so logging cannot
     * break the calling flow.
     */
    public static void printObjectLogger(String tag, Object text){
        try {
            if (APP_DEBUG_ON)
                printLogger(tag, JSONObject.toJSONString(text));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //登录时这些字段不作为授权scope处理
    public static final List<String> WHITE_LIST           = Arrays.asList(
            "extraInfoData",
            "appid",
            "state",
            "scope");

    /**
     * Builds the checked and unchecked scope lists and hands them with scope and state to
     * DyHelper.login; the callback is stored under KEY_LOGIN rather than invoked here, except when
     * initClient fails or the app is not installed.
     */
    @UniJSMethod(uiThread = true)
    public void ssoLogin(JSONObject options, UniJSCallback callback) {
        // Refreshes the static context that getAuthority and getContext read.
        context = mUniSDKInstance.getContext();
        if (!AppHelper.initClient(options, callback))
            return;
        if (!DyHelper.hasInstall(getActivity()))
        {
            callback.invoke(appNotInstall());
            return;
        }
        // state defaults to an empty string when the option is absent.
        String state = AppHelper.getValue(options, "state", "");
        String scope = AppHelper.getValue(options, "scope", "user_info"); //default has user_info
        Set<String> keys = options.keySet();
        List<String> uncheckList = new ArrayList<>();
        List<String> checkList = new ArrayList<>();
        if (options.containsKey("checked_scope") || options.containsKey("unchecked_scope"))  //如果包含这两个字段。就只处理check和uncheck
        {
            // When either key is present, only these comma-separated strings are used:
            // checked_scope "mobile,friend" gives [mobile, friend]; spaces are kept, so "a, b"
            // gives "a" and " b"; a missing or empty string leaves that list empty.
            String checkKey = options.getString("checked_scope");
            if (checkKey != null && checkKey.length() > 0)
                checkList = Arrays.asList(checkKey.split(","));
            String uncheckKey = options.getString("unchecked_scope");
            if (uncheckKey != null && uncheckKey.length() > 0)
                uncheckList = Arrays.asList(uncheckKey.split(","));
        }
        else {
            // Fallback: every non-whitelisted key becomes a scope. A value of "true" or "checked"
            // (any case) marks it checked; anything else lands in the unchecked list. For example,
            // {"mobile":"true","friend":"no","state":"s"} gives checked [mobile] and unchecked
            // [friend].
            for (String key : keys) {
                if (WHITE_LIST.contains(key)) {
                    continue;
                }
                // fastjson's getString turns a JSON boolean true into "true", so a boolean value
                // also counts as checked.
                String val = options.getString(key);
                if ("true".equalsIgnoreCase(val) || "checked".equalsIgnoreCase(val))
                    checkList.add(key);
                else
                    uncheckList.add(key);
            }
        }
        // Stored before the login call so whatever handles the login response can find this
        // caller's callback and options by KEY_LOGIN.
        finalCallBack.put(KEY_LOGIN, callback);
        finalSource.put(KEY_LOGIN, options);
        DyHelper.login(getActivity(), options, scope, state, uncheckList, checkList);
    }

    @UniJSMethod(uiThread = false)
    public void getVideoThumb(JSONObject options, final UniJSCallback callback) {
        context = mUniSDKInstance.getContext();
        // Each entry is taken as a local file path and wrapped with Uri.fromFile for Glide.
        List<String> paths   = AppHelper.getList(options, "paths");
        // Each path is loaded through Glide synchronously; get() blocks until the load finishes, so
        // this method runs off the UI thread, where Glide refuses it.
        // Failures for single paths are swallowed and the loop continues.
        for(String path : paths) {
            try {
                Glide.with(getActivity())
                        .load(Uri.fromFile(new File(path)))
                        .submit()
                        .get();
            }catch (Exception ex){
            }
        }
        // Stored under its own key; this method never invokes the callback itself.
        finalCallBack.put(KEY_VIDEO_THUMB, callback);
        finalSource.put(KEY_VIDEO_THUMB, options);
    }

    /**
     * Reports the read and write external-storage grants separately; finished is always true
     * because this only inspects permissions and never requests them.
     */
    @UniJSMethod(uiThread = true)
    public void hasPhotoPerm(JSONObject options, UniJSCallback callback) {
        context = mUniSDKInstance.getContext();

        // Compared against PERMISSION_GRANTED, so any denied state reads as false.
        boolean writePer = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean readPer = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        JSONObject ret = new JSONObject();
        ret.put("finished", true);
        ret.put("read_photo", readPer);
        ret.put("write_photo", writePer);
        if (callback != null)
            callback.invoke(ret);
    }

    /**
     * Maps an ability name to a Douyin open API query and returns it as "result". Any exception,
     * including a null options object, becomes errCode 400 with the exception message.
     */
    @UniJSMethod(uiThread = true)
    public void checkAbility(JSONObject options, UniJSCallback callback) {
        try {
            DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(getActivity());
            // An absent or empty ability is rejected with 400 before any SDK query runs.
            String checkAbility = options.getString("ability");
            if (checkAbility == null || "".equals(checkAbility)) {
                callback.invoke(errText("请输入ability参数", 400));
                return;
            }
            JSONObject ret = new JSONObject();
            ret.put("finished", true);
            // String switch, so matching is case-sensitive: "supportshare" falls to default, which
            // answers finished true with no "result" key at all.
            switch (checkAbility) {
                case "supportAuthorization":
                    ret.put("result", douYinOpenApi.isAppSupportAuthorization());
                    break;
                case "supportShare":
                    ret.put("result", douYinOpenApi.isAppSupportShare());
                    break;
                case "shareSupportFileProvider":
                    ret.put("result", douYinOpenApi.isShareSupportFileProvider());
                    break;
                case "supportShareToContacts":
                    ret.put("result", douYinOpenApi.isAppSupportShareToContacts());
                    break;
                case "supportShareToPublish":
                    ret.put("result", douYinOpenApi.isAppSupportShareToPublish());
                    break;
                case "supportOpenRecordPage":
                    ret.put("result", douYinOpenApi.isSupportOpenRecordPage());
                    break;
                // This name and the other constant cases below have no SDK query here and always
                // report false.
                case "supportShareLunaMusic":
                    ret.put("result", false);
                    break;
                case "supportGameInvitation":
                    ret.put("result", false);
                    break;
                case "supportMixMode":
                    ret.put("result", douYinOpenApi.isAppSupportMixShare());
                    break;
                case "supportImageAlbumMode":
                    ret.put("result", false);
                    break;
                case "supportShareLunaMusicWithSticker":
                    ret.put("result", false);
                    break;
                case "supportDouyinLite":
                    ret.put("result", false);
                    break;
                case "supportDouyinHTS":
                    ret.put("result", false);
                    break;
                case "supportMLBBAddGroup":
                    ret.put("result", false);
                    break;
                case "supportShareImageAlbumWithMusic":
                    ret.put("result", false);
                    break;
                case "supportDouyinPublishStoryWithBackground":
                    ret.put("result", false);
                    break;
                case "supportDouyinLitePublishStoryWithBackground":
                    ret.put("result", false);
                    break;
                case "supportSwitchAccount":
                    ret.put("result", douYinOpenApi.isSupportSwitchAccount());
                    break;
                default:
                    break;
            }
            callback.invoke(ret);
        } catch (Exception e) {
            callback.invoke(errText("调用函数失败：" + e.getMessage(), 400));
        }
    }

    /**
     * Opens the system app-details settings page for this app's package; no result is reported to
     * the callback.
     */
    @UniJSMethod(uiThread = true)
    public void openAppSetting(JSONObject options, UniJSCallback callback) {
        context = mUniSDKInstance.getContext();
        Activity activity = getActivity();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package: URI from this app's package name, e.g. package:com.example.app, which
        // the details-settings action requires.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Three paths: a mediaUrl is downloaded and shared directly; otherwise type selects a video or
     * image album whose selection goes to onPhotoGot under Share2User; a link type skips the
     * album. Any other type opens nothing and leaves the callback stored.
     */
    @UniJSMethod(uiThread = true)
    public void shareToUser(final JSONObject options, final UniJSCallback callback) {
        context = mUniSDKInstance.getContext();
        if (!AppHelper.initClient(options, callback))
            return;

        if (!DyHelper.hasInstall(getActivity()))
        {
            callback.invoke(appNotInstall());
            return;
        }

        final DyHelper.ShareType ty = AppHelper.getShareType(options, "type");
        // Stored and run type set before any branch, so the result and cancel paths below find
        // this call's callback and options.
        finalCallBack.put(KEY_SHARE_USER, callback);
        finalSource.put(KEY_SHARE_USER, options);
        current_run_type = RunType.Share2User;
        final String mediaUrl = AppHelper.getValue(options, "mediaUrl", "");
        final String mediaName = AppHelper.getValue(options, "mediaName", "");
        if (mediaUrl.length() > 0){
            // Falls back to the name HttpHelper.fileName takes from the URL when mediaName is
            // empty; if that is empty too, the call fails with 500 before downloading.
            String final_name = mediaName.length() == 0 ?  HttpHelper.fileName(mediaUrl) : mediaName;
            if (final_name.length() == 0){
                if (callback != null){
                    callback.invoke(AppHelper.makeError(500, "请通过mediaName指定下载文件名"));
                }
                return;
            }
            HttpHelper.download(getActivity(), mediaUrl, final_name, new HttpHelper.DownEvent() {
                @Override
                public void onDone(String file, String newPath) {
                    // Written into the same options object held in finalSource, so later handlers
                    // of KEY_SHARE_USER see where the file was saved.
                    options.put("final_save_at", newPath);
                    // Image or video is decided from final_name, not from the type option or the
                    // downloaded path.
                    boolean is_image = AppHelper.isImage(final_name);
                    String state = AppHelper.getValue(options, "state", "");
                    DyHelper.share2user(getActivity(), options, is_image ?  DyHelper.ShareType.image : DyHelper.ShareType.video , state, newPath, null);
                }
                @Override
                public void onError(String file, String err) {
                    if (callback != null){
                        callback.invoke(AppHelper.makeError(400, err));
                    }
                }
            });
            // Returns so the album branches below are not started as well.
            return;
        }
        if (ty == DyHelper.ShareType.video){
            // maxshare defaults to 1 and becomes the album's selection limit.
            int maxshare = AppHelper.getIntValue(options, "maxshare", 1);
            // Video-only album using the FileProvider authority from getAuthority; the selection
            // goes straight to onPhotoGot.
            EasyPhotos.createAlbum(getActivity(), false, false, GlideEngine.getInstance()).onlyVideo()
                    .setFileProviderAuthority(getAuthority()).setCount(maxshare).start(new SelectCallback() {
                @Override
                public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                    //得到图片
                    onPhotoGot(photos, isOriginal);
                }
                @Override
                public void onCancel() {
                    onPhotoGotCancel(400, "用户取消");
                }
            });
        } else if (ty == DyHelper.ShareType.image) {
            int maxshare = AppHelper.getIntValue(options, "maxshare", 1);
            // setVideo(false) limits the album to images.
            EasyPhotos.createAlbum(getActivity(), false, false, GlideEngine.getInstance()).setVideo(false)
                    .setFileProviderAuthority(getAuthority()).setCount(maxshare).start(new SelectCallback() {
                @Override
                public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                    //得到图片
                    onPhotoGot(photos, isOriginal);
                }
                @Override
                public void onCancel() {
                    onPhotoGotCancel(400, "用户取消");
                }
            });
        } else if (ty == DyHelper.ShareType.link) {
            // Link shares carry no media; the empty list makes onPhotoGot pass an empty path
            // together with the link object from options.
            ArrayList<Photo> photos = new ArrayList<>();
            onPhotoGot(photos, false);
        }
    }

    /**
     * Opens the Douyin record page with extras and create options taken from the JS options; the
     * callback waits under KEY_START_CREATE for whatever handles the SDK response.
     */
    @UniJSMethod(uiThread = true)
    public void startCreate(final JSONObject options, final UniJSCallback callback) {
        context = mUniSDKInstance.getContext();
        if (!AppHelper.initClient(options, callback))
            return;
        if (!DyHelper.hasInstall(getActivity()))
        {
            callback.invoke(appNotInstall());
            return;
        }
        finalCallBack.put(KEY_START_CREATE, callback);
        finalSource.put(KEY_START_CREATE, options);
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(getActivity());
        OpenRecord.Request mCaptureReq = new OpenRecord.Request();
        mCaptureReq.extras = DyHelper.getExtraInfoData(options);
        DyHelper.addCreateOptions(mCaptureReq, options);
        // callerLocalEntry gives the SDK the fully qualified class name of the activity that
        // should receive its response, so it must match that class exactly.
        mCaptureReq.callerLocalEntry = "com.quanotra.uniplugin.dyusersdk.activity.DouYinOpenCaptureRespActivity";
        mCaptureReq.mState = AppHelper.getValue(options, "state", "");
        // If the record page is unsupported, nothing is opened and the caller gets 401.
        if (douYinOpenApi != null && douYinOpenApi.isSupportOpenRecordPage()) {
            douYinOpenApi.openRecordPage(mCaptureReq);
        } else {
            callback.invoke(AppHelper.makeError(401, "暂时不支持拍摄"));
        }
        // Logged in both branches, including when the record page was not opened.
        printObjectLogger("打开拍摄器", mCaptureReq);
    }

    /**
     * Shares files the caller already has, without opening the album: string entries of mediaIds
     * become the file list and anything else is dropped.
     */
    @UniJSMethod(uiThread = true)
    public void shareMediaViaPaths(final JSONObject options, final UniJSCallback callback) {
        context = mUniSDKInstance.getContext();
        if (!AppHelper.initClient(options, callback))
            return;
        if (!DyHelper.hasInstall(getActivity()))
        {
            callback.invoke(appNotInstall());
            return;
        }
        JSONArray paths = options.getJSONArray("mediaIds");
        if (paths == null || paths.size() == 0){
            // Checked before current_run_type and the callback are set, so it answers this caller.
            callback.invoke(AppHelper.makeError(401, "分享的内容不能为空"));
            return;
        }
        final DyHelper.MediaType type = AppHelper.getMediaType(options, "sharetype");
        finalCallBack.put(KEY_SHARE, callback);
        finalSource.put(KEY_SHARE, options);
        current_run_type = RunType.Share;
        // With run type already set to Share, onPhotoGotCancel answers this caller with 401 and
        // attaches the stored options as "source".
        if (!DyHelper.hasShare(getActivity())) {
            onPhotoGotCancel(401, "暂时不支持分享");
            return;
        }
        String state = AppHelper.getValue(options, "state", "");
        ArrayList<String> hashtag = AppHelper.getHashTags(options, "hashtag");
        MicroAppInfo appInfo = AppHelper.getMcApp(options, "mpInfo");
        List<String> fileList = new ArrayList<>();
        for(Object cp : paths){
            if (cp instanceof String)
                fileList.add((String) cp);
        }
        // Passes null photos and the path list, the opposite of the album route in onPhotoGot,
        // which passes photos and null paths.
        DyHelper.share(getActivity(), type, options, hashtag, state, appInfo, null, fileList);
    }


    /**
     * Like shareMediaViaPaths, but each string in mediaPaths is first copied with HttpHelper.copy
     * and the copies are shared; a null result skips that entry.
     */
    @UniJSMethod(uiThread = true)
    public void shareMediaViaUniDownloadPaths(final JSONObject options, final UniJSCallback callback) {
        context = mUniSDKInstance.getContext();
        if (!AppHelper.initClient(options, callback))
            return;
        if (!DyHelper.hasInstall(getActivity()))
        {
            callback.invoke(appNotInstall());
            return;
        }
        JSONArray paths = options.getJSONArray("mediaPaths");
        if (paths == null || paths.size() == 0){
            // Rejected before any state is stored, so this answer goes to this caller rather than
            // through onPhotoGotCancel.
            callback.invoke(AppHelper.makeError(401, "分享的内容不能为空"));
            return;
        }
        final DyHelper.MediaType type = AppHelper.getMediaType(options, "sharetype");
        finalCallBack.put(KEY_SHARE, callback);
        finalSource.put(KEY_SHARE, options);
        current_run_type = RunType.Share;
        if (!DyHelper.hasShare(getActivity())) {
            onPhotoGotCancel(401, "暂时不支持分享");
            return;
        }
        String state = AppHelper.getValue(options, "state", "");
        ArrayList<String> hashtag = AppHelper.getHashTags(options, "hashtag");
        MicroAppInfo appInfo = AppHelper.getMcApp(options, "mpInfo");
        List<String> fileList = new ArrayList<>();
        for(Object cp : paths){
            if (cp instanceof String) {
                String cpPath = HttpHelper.copy(getActivity(), (String) cp);
                if (cpPath != null)
                    fileList.add(cpPath);
            }
        }
        // When every copy failed, e.g. two paths both returning null, the share is abandoned with
        // 401.
        if (fileList.size() == 0){
            onPhotoGotCancel(401, "分享的内容不能为空或者复制到共享目录失败");
            return;
        }
        // The copied paths are saved as fileids, the key deleteMediaByFileIds reads, so the caller
        // can later remove the copies.
        options.put("fileids", fileList);
        finalSource.put(KEY_SHARE, options);
        DyHelper.share(getActivity(), type, options, hashtag, state, appInfo, null, fileList);
    }


    /**
     * Hands the fileids array to HttpHelper.deleteFile and reports its boolean as finished; any
     * exception, including one from a null options object, becomes errCode 500 with the message.
     */
    @UniJSMethod(uiThread = true)
    public void deleteMediaByFileIds(final JSONObject options, final UniJSCallback callback){
        try{
            JSONArray paths = options.getJSONArray("fileids");
            boolean ret =  HttpHelper.deleteFile(getActivity(), paths);
            if (callback != null){
                JSONObject ro = new JSONObject();
                ro.put("finished", ret);
                callback.invoke(ro);
            }
        }
        catch (Exception e){
            if (callback != null){
                callback.invoke(AppHelper.makeError(500, e.getMessage()));
            }
        }
    }

    /**
     * 打开相册选择图片或视频，结果在onActivityResult中返回
     */
    @UniJSMethod(uiThread = true)
    public void pickMedia(JSONObject options, final UniJSCallback callback) {
        // No options are stored under KEY_PICK_MEDIA; the pick result needs only the selected
        // paths.
        context = mUniSDKInstance.getContext();
        final DyHelper.MediaType type = AppHelper.getMediaType(options, "type");
        // max defaults to 5 and is the album's selection limit.
        int maxselected = AppHelper.getIntValue(options, "max", 5);
        int minselected = AppHelper.getIntValue(options, "min", 1);

        // Set before the album opens so onActivityResult routes the selection to KEY_PICK_MEDIA.
        current_run_type = RunType.PickMedia;
        finalCallBack.put(KEY_PICK_MEDIA, callback);

        if (type == DyHelper.MediaType.DouyinOpenSDKShareMediaTypeVideo) {
            EasyPhotos.createAlbum(getActivity(), false, false, GlideEngine.getInstance()).onlyVideo()
                    .setFileProviderAuthority(getAuthority()).setCount(maxselected).start(new SelectCallback() {
                @Override
                public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                    //得到图片 不能在这里处理了
                }

                @Override
                public void onCancel() {
                    // onPhotoGotCancel reports to this picker's callback by the run type.
                    onPhotoGotCancel(400, "用户取消");
                }
            });
            // Returns so the image branch is skipped; a type that is neither video nor image opens
            // nothing.
            return;
        }

        if (type == DyHelper.MediaType.DouyinOpenSDKShareMediaTypeImage) {
            EasyPhotos.createAlbum(getActivity(), false, false, GlideEngine.getInstance()).setVideo(false)
                    .setFileProviderAuthority(getAuthority()).setCount(maxselected).start(new SelectCallback() {
                @Override
                public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                    //得到图片 不能在这里处理了
                }

                @Override
                public void onCancel() {
                    onPhotoGotCancel(400, "用户取消");
                }
            });
        }
    }

    /**
     * Downloads one URL and shares it. The type comes from the saved path's extension: ".../a.png"
     * becomes an image share, while ".mp4" or no extension stays video; the check is
     * case-sensitive, so ".PNG" is shared as video.
     */
    @UniJSMethod(uiThread = true)
    public void shareVideoUrl(final JSONObject options, final UniJSCallback callback){
        context = mUniSDKInstance.getContext();
        if (!AppHelper.initClient(options, callback))
            return;
        if (!DyHelper.hasInstall(getActivity()))
        {
            callback.invoke(appNotInstall());
            return;
        }
        String videoUrl = AppHelper.getValue(options, "url", "");
        if (videoUrl.length() == 0){
            if (callback != null){
                // An empty url fails with 500 before anything is stored.
                callback.invoke(AppHelper.makeError(500, "视频地址不能为空"));
            }
            return;
        }
        finalCallBack.put(KEY_SHARE, callback);
        finalSource.put(KEY_SHARE, options);
        current_run_type = RunType.Share;
        // Removing filename first means the name always comes from HttpHelper.fileName(videoUrl),
        // whatever the caller passed.
        options.remove("filename");
        String fileName = AppHelper.getValue(options, "filename", HttpHelper.fileName(videoUrl));

        ArrayList<String> hashtag = AppHelper.getHashTags(options, "hashtag");

        String state = AppHelper.getValue(options, "state", "");
        MicroAppInfo appInfo = AppHelper.getMcApp(options, "mpInfo");

        // Share parameters are read before the download and captured by the callbacks below; a
        // download error answers the callback with 400 directly.
        HttpHelper.download(getActivity(), videoUrl, fileName, new HttpHelper.DownEvent() {
            @Override
            public void onDone(String url, String downTo) {
                options.put("final_save_at", downTo);
                finalSource.put(KEY_SHARE, options);
                List<String> files = new ArrayList<>();
                files.add(downTo);
                DyHelper.MediaType type = DyHelper.MediaType.DouyinOpenSDKShareMediaTypeVideo;
                if (downTo.endsWith(".jpg") || downTo.endsWith(".png") || downTo.endsWith(".jpeg") ||downTo.endsWith(".gif")) {
                    type = DyHelper.MediaType.DouyinOpenSDKShareMediaTypeImage;
                }
                DyHelper.share(getActivity(), type, options, hashtag, state, appInfo, null, files);
            }

            @Override
            public void onError(String url, String err) {
                if (callback != null){
                    callback.invoke(AppHelper.makeError(400, err));
                }
            }
        });
    }

    /**
     * Returns a fixed version string for this plugin; without a callback it does nothing.
     */
    @UniJSMethod(uiThread = true)
    public void sdkVersion(JSONObject options, UniJSCallback callback) {
        context = mUniSDKInstance.getContext();
        if (callback == null)
            return;
        JSONObject ret = new JSONObject();
        ret.put("finished", true);
        ret.put("version", "0.2.0.3");
        callback.invoke(ret);
    }

    /**
     * Returns a cover image for path as Base64. type defaults to png and quality to 1; width
     * defaults to -1 and is passed to PHAssetHelper.getCover unchanged.
     */
    @UniJSMethod(uiThread = true)
    public void getCover(JSONObject options, UniJSCallback callback){
        context = mUniSDKInstance.getContext();
        if (callback == null) return;
        String mPath = AppHelper.getValue(options, "path", "");
        if (mPath.length() == 0){
            callback.invoke(AppHelper.makeError(400, "请传入path参数"));
            return;
        }
        String imgType = AppHelper.getValue(options, "type", "png");
        double quality = AppHelper.getDoubleValue(options, "quality", 1d);
        double width   = AppHelper.getDoubleValue(options, "width", -1d);
        AsyncQuery.Result  cover = PHAssetHelper.getCover(getActivity(), mPath, width);
        // A null cover from the helper is reported as 400 rather than an empty image.
        if (cover == null){
            callback.invoke(AppHelper.makeError(400, "无法读取封面"));
            return;
        }
        String image_base64 = PHAssetHelper.image2Base64(cover.result, imgType, quality);
        JSONObject ret  = new JSONObject();
        ret.put("image_base64", image_base64);
        ret.put("finished", true);
        callback.invoke(ret);
    }

    /**
     * Returns whatever PHAssetHelper.getMd5 gives for the file at path, placed under "md5" as is.
     */
    @UniJSMethod(uiThread = true)
    public void getMd5(JSONObject options, UniJSCallback callback){
        context = mUniSDKInstance.getContext();
        String mPath = AppHelper.getValue(options, "path", "");
        if (mPath.length() == 0){
            callback.invoke(AppHelper.makeError(400, "请传入path参数"));
            return;
        }
        String md5 = PHAssetHelper.getMd5(mPath);
        JSONObject ret  = new JSONObject();
        ret.put("md5", md5);
        ret.put("finished", true);
        callback.invoke(ret);
    }

    /**
     * Opens the album under PickMediaGetDetail; onActivityResult then sends the selection to
     * onPhotoGot, which builds per-item details from the withmd5, withcover and withcoverwidth
     * options stored here.
     */
    @UniJSMethod(uiThread = true)
    public void getMediaInfoAndPath(JSONObject options, UniJSCallback callback){
        context = mUniSDKInstance.getContext();
        if (callback == null) return;
        final DyHelper.MediaType type = AppHelper.getMediaType(options, "type");
        // max defaults to 5, as in pickMedia.
        int maxselected = AppHelper.getIntValue(options, "max", 5);
        current_run_type = RunType.PickMediaGetDetail;
        finalCallBack.put(KEY_PICK_MEDIA_GET_DETAIL, callback);
        finalSource.put(KEY_PICK_MEDIA_GET_DETAIL, options);
        if (type == DyHelper.MediaType.DouyinOpenSDKShareMediaTypeVideo) {
            EasyPhotos.createAlbum(getActivity(), false, false, GlideEngine.getInstance()).onlyVideo()
                    .setFileProviderAuthority(getAuthority()).setCount(maxselected).start(new SelectCallback() {
                @Override
                public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                    //得到图片 不能在这里处理了
                }

                @Override
                public void onCancel() {
                    onPhotoGotCancel(400, "用户取消");
                }
            });
            return;
        }
        if (type == DyHelper.MediaType.DouyinOpenSDKShareMediaTypeImage) {
            EasyPhotos.createAlbum(getActivity(), false, false, GlideEngine.getInstance()).setVideo(false)
                    .setFileProviderAuthority(getAuthority()).setCount(maxselected).start(new SelectCallback() {
                @Override
                public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                    //得到图片 不能在这里处理了
                }

                @Override
                public void onCancel() {
                    onPhotoGotCancel(400, "用户取消");
                }
            });
            return;
        }
    }

    /**
     * Error reply used when the app check fails, always code 401.
     */
    private JSONObject appNotInstall() {
        return errText("未安装抖音App", 401);
    }

    /**
     * Error shape built here: finished false, errCode and errString.
     */
    private JSONObject errText(String text, int errcode ){
        JSONObject ret = new JSONObject();
        ret.put("finished", false);
        ret.put("errCode", errcode);
        ret.put("errString", text);
        return ret;
    }

    /**
     * Album-based share. maxshare defaults to 12, and on a publish page video shares are capped at
     * 1; the selection goes to onPhotoGot, which rebuilds the share from the options stored under
     * KEY_SHARE.
     */
    @UniJSMethod(uiThread = true)
    public void shareMedia(final JSONObject options, final UniJSCallback callback) {
        context = mUniSDKInstance.getContext();
        if (!AppHelper.initClient(options, callback))
            return;
        if (!DyHelper.hasInstall(getActivity()))
        {
            callback.invoke(appNotInstall());
            return;
        }
        final DyHelper.MediaType type = AppHelper.getMediaType(options, "type");
        int maxshare = AppHelper.getIntValue(options, "maxshare", 12);
        if (AppHelper.isPublishPage(options))
        {
            //发布页只分享一个视频
            if (type == DyHelper.MediaType.DouyinOpenSDKShareMediaTypeVideo)
                maxshare = 1;
        }
        finalCallBack.put(KEY_SHARE, callback);
        finalSource.put(KEY_SHARE, options);
        current_run_type = RunType.Share;
        // Checked after storing state, so onPhotoGotCancel can find this caller under KEY_SHARE
        // and answer with 401.
        if (!DyHelper.hasShare(getActivity())) {
            onPhotoGotCancel(401, "暂时不支持分享");
            return;
        }

        // This and the next block test distinct types, so at most one album opens; any other type
        // opens nothing.
        if (type == DyHelper.MediaType.DouyinOpenSDKShareMediaTypeVideo) {
            EasyPhotos.createAlbum(getActivity(), false, false, GlideEngine.getInstance()).onlyVideo()
                    .setFileProviderAuthority(getAuthority()).setCount(maxshare).start(new SelectCallback() {
                @Override
                public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                    //得到图片
                    onPhotoGot(photos, isOriginal);
                }

                @Override
                public void onCancel() {
                    onPhotoGotCancel(400, "用户取消");
                }
            });
        }

        if (type == DyHelper.MediaType.DouyinOpenSDKShareMediaTypeImage) {
            EasyPhotos.createAlbum(getActivity(), false, false, GlideEngine.getInstance()).setVideo(false)
                    .setFileProviderAuthority(getAuthority()).setCount(maxshare).start(new SelectCallback() {
                @Override
                public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                    //得到图片
                    onPhotoGot(photos, isOriginal);
                }

                @Override
                public void onCancel() {
                    onPhotoGotCancel(400, "用户取消");
                }
            });
        }
    }

    /**
     * Dispatches a selection by current_run_type: the two share flows hand it on to DyHelper using
     * their stored options, and the two pick flows answer their stored callback with "selected"
     * and finished true.
     */
    private void onPhotoGot(ArrayList<Photo> photos, boolean isOriginal) {

        if (current_run_type == RunType.Share) {
                // type, hashtags, state and mpInfo are read again from the options stored by the
                // share method that opened the album.
                final JSONObject options = finalSource.get(KEY_SHARE);
                String state = AppHelper.getValue(options, "state", "");
                ArrayList<String> hashtag = AppHelper.getHashTags(options, "hashtag");
                DyHelper.MediaType type = AppHelper.getMediaType(options, "type");
                MicroAppInfo appInfo = AppHelper.getMcApp(options, "mpInfo");
                DyHelper.share(getActivity(), type, options, hashtag, state, appInfo, photos, null);
        }
        else if (current_run_type == RunType.Share2User){
                final JSONObject options = finalSource.get(KEY_SHARE_USER);
                DyHelper.ShareType type = AppHelper.getShareType(options, "type");
                JSONObject link = options.getJSONObject("link");
                // Only the first selected item is shared to a user; a null or empty list gives an
                // empty path.
                String path = photos == null || photos.isEmpty() ? "" : photos.get(0).path;
                String state = AppHelper.getValue(options, "state", "");
                DyHelper.share2user(getActivity(), options, type, state, path, link);
        }
        else if (current_run_type == RunType.PickMedia){
                List<String> paths = new ArrayList<>();
                // A null or empty selection still answers with "selected" as an empty list.
                if (photos != null && !photos.isEmpty()) {
                    for(Photo ph : photos)
                    {
                        paths.add(ph.path);
                    }
                }
                JSONObject ret = new JSONObject();
                ret.put("selected", paths);
                ret.put("finished", true);
                UniJSCallback cb = finalCallBack.get(KEY_PICK_MEDIA);
                if (cb != null)
                    cb.invoke(ret);
        }else if (current_run_type == RunType.PickMediaGetDetail){
                List<JSONObject> select = new ArrayList<>();
                if (photos != null && !photos.isEmpty()) {

                    // withcoverwidth defaults to 600 and is the width passed to getCover for each
                    // item.
                    JSONObject myOpt = finalSource.get(KEY_PICK_MEDIA_GET_DETAIL);
                    boolean withMd5 = AppHelper.getBoolean(myOpt, "withmd5", false);
                    boolean withCover = AppHelper.getBoolean(myOpt, "withcover", false);
                    double resizeWidth = AppHelper.getDoubleValue(myOpt, "withcoverwidth", 600d);
                    for(Photo ph : photos)
                    {
                        // PHAssetHelper.getExtraInfo builds each item's record, and its "path"
                        // field is what md5 and cover lookups use.
                        JSONObject po = PHAssetHelper.getExtraInfo(ph);
                        String ph_path = po.getString("path");
                        if (withMd5) {
                           String ph_md5 = PHAssetHelper.getMd5(ph_path);
                           po.put("md5", ph_md5);
                        }
                        if (withCover){
                            AsyncQuery.Result cover = PHAssetHelper.getCover(getActivity(), ph_path, resizeWidth);
                            if (cover != null) {
                                po.put("height", cover.imageHeight);
                                po.put("width", cover.imageWidth);
                                // Covers are encoded as jpg at quality 0.8; when none can be read,
                                // the cover key is set to null.
                                po.put("cover", PHAssetHelper.image2Base64(cover.result, "jpg", 0.8d));
                            }else{
                                po.put("cover", null);
                            }
                        }else{
                            // Without withcover, getCover is still called, with width -1, only to
                            // fill height and width.
                            AsyncQuery.Result cover = PHAssetHelper.getCover(getActivity(), ph_path, -1d);
                            if (cover != null) {
                                po.put("height", cover.imageHeight);
                                po.put("width", cover.imageWidth);
                            }
                        }
                        select.add(po);
                    }
                }
                JSONObject ret = new JSONObject();
                ret.put("selected", select);
                ret.put("finished", true);
                UniJSCallback cb = finalCallBack.get(KEY_PICK_MEDIA_GET_DETAIL);
                if (cb != null)
                    cb.invoke(ret);
        }
    }

    /**
     * Reports the error to the callback of the flow that current_run_type names; the Share flow
     * adds its source.
     */
    private void onPhotoGotCancel(int errcode, String error) {
        if (current_run_type == RunType.Share) {
                UniJSCallback callback = finalCallBack.get(KEY_SHARE);
                JSONObject ret = AppHelper.makeError(errcode, error);
                ret.put("source", finalSource.get(KEY_SHARE));
                callback.invoke(ret);
        }
        else {
                // Share2User maps to KEY_SHARE_USER and PickMedia to KEY_PICK_MEDIA; any other
                // value falls to KEY_PICK_MEDIA_GET_DETAIL.
                String key = current_run_type == RunType.Share2User ? KEY_SHARE_USER
                        : current_run_type == RunType.PickMedia ? KEY_PICK_MEDIA : KEY_PICK_MEDIA_GET_DETAIL;
                UniJSCallback callback = finalCallBack.get(key);
                if (callback != null)
                    callback.invoke(AppHelper.makeError(errcode, error));
        }
    }


    /**
     * Casts the uni instance context, so it throws ClassCastException if that context is not an
     * Activity.
     */
    private Activity getActivity() {
        return (Activity) mUniSDKInstance.getContext();
    }

    /**
     * Returns the context last set by a JS method, or null before any has run.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Builds the FileProvider authority from the package name. For example, "com.example.app"
     * gives "com.example.app.dyusersdk.fileprovider". Before any JS method has set context,
     * "com.quanotra" is used instead.
     */
    public static String getAuthority() {
        String packageName = "com.quanotra";
        if (context != null)
            packageName  = context.getPackageName();
        return packageName + ".dyusersdk.fileprovider";
    }


    /**
     * Delivers album selections for every picker flow. Only RESULT_OK with EasyPhotos'
     * "keyOfEasyPhotosResult" extra is forwarded, so other activities' results are ignored. The
     * request code is not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("keyOfEasyPhotosResult")){
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            onPhotoGot(photos, false);
        }
        // The base class sees every result, whether or not it was forwarded above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports whether the app is installed; returns without answering when initClient returns
     * false.
     */
    @UniJSMethod(uiThread = true)
    public void hasDouyin(JSONObject options, UniJSCallback callback){
        context = mUniSDKInstance.getContext();
        if (!AppHelper.initClient(options, callback))
            return;
        if (callback != null){
            JSONObject ret = new JSONObject();
            ret.put("finished", true);
            ret.put("installed", DyHelper.hasInstall(getActivity()));
            callback.invoke(ret);
        }
    }

    /**
     * Downloads all URLs and reports once, when the number of finished downloads (successes plus
     * failures) reaches the URL count. For 3 URLs with 2 successes and 1 failure, the third
     * completion triggers the callback.
     */
    @UniJSMethod(uiThread = true)
    public void downloadMedia(final JSONObject option,  final UniJSCallback callback) {
        // Not stored in the shared maps; this call's state lives only in the locals captured by
        // the callbacks below.
        context = mUniSDKInstance.getContext();
        final JSONArray urldata  = option.getJSONArray("urls");
        // A missing or empty urls array fails with 500 before any download starts.
        if (urldata == null || urldata.size() == 0) {
            if (callback != null){
                callback.invoke(AppHelper.makeError(500, "视频地址不能为空"));
            }
            return;
        }
        // Results are keyed by URL, mapping to the saved path or to the error text.
        final Map<String, String> success = new HashMap<>();
        final Map<String, String> fail = new HashMap<>();
        // A single-element array lets the anonymous callbacks update a counter captured from this
        // method.
        final int[] ended = {0};
        HttpHelper.download(getActivity(), urldata, new HttpHelper.DownEvent() {
            @Override
            public void onDone(String url, String downTo) {
                success.put(url, downTo);
                // Counted per download, as a URL given twice keeps one entry in the maps.
                if (++ended[0] == urldata.size()){
                    JSONObject ret_data = new JSONObject();
                    // The original options are echoed back as "source" so the caller can match the
                    // reply to its request.
                    ret_data.put("source", option);
                    ret_data.put("finished", true);
                    ret_data.put("success_files", success);
                    ret_data.put("fail_files", fail);
                    callback.invoke(ret_data);
                }
            }

            @Override
            public void onError(String url, String err) {
                fail.put(url, err);
                // Same completion rule as onDone, so the last download to finish sends the reply,
                // whether it succeeded or failed.
                if (++ended[0] == urldata.size()){

                    JSONObject ret_data = new JSONObject();
                    ret_data.put("source", option);
                    ret_data.put("finished", true);
                    ret_data.put("success_files", success);
                    ret_data.put("fail_files", fail);
                    callback.invoke(ret_data);
                }
            }
        });
    }
}
