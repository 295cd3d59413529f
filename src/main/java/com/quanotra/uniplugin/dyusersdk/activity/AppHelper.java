package com.quanotra.uniplugin.dyusersdk.activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.quanotra.uniplugin.dyusersdk.DyHelper;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the JS options and sets up the Douyin client for the module's methods.
 */
public class AppHelper {
    /**
     * Sets the client key from "appid". Without one, the callback (if any) gets code 400 and false
     * is returned.
     */
    public static boolean initClient(JSONObject options, UniJSCallback callback) {
        // Absent gives "", and "" is then treated exactly like absent.
        String appid = getValue(options, "appid", "");
        if (appid.length() == 0) {
            if (callback != null) {
                // The callback gets only this error; the caller should send nothing more for the
                // call.
                callback.invoke(makeError(400, "请传入appid参数"));
            }
            return false;
        }
        // Runs on every call, so the factory holds the most recent appid.
        DouYinOpenApiFactory.init(new DouYinOpenConfig(appid));
        return true;
    }

    /**
     * Same shape as VniDouyinModule.errText: finished false plus errCode and errString.
     */
    public static JSONObject makeError(int code, String text) {
        JSONObject ret = new JSONObject();
        ret.put("finished", false);
        ret.put("errCode", code);
        ret.put("errString", text);
        return ret;
    }

    /**
     * Returns def only when the key is absent or null.
     */
    public static String getValue(JSONObject options, String key, String def) {
        String value = options.getString(key);
        return value == null ? def : value;
    }

    /**
     * A value that cannot convert, such as "abc", also gives def instead of throwing.
     */
    public static int getIntValue(JSONObject options, String key, int def) {
        try {
            Integer value = options.getInteger(key);
            return value == null ? def : value;
        } catch (Exception e) {
            return def;
        }
    }

    public static double getDoubleValue(JSONObject options, String key, double def) {
        try {
            Double value = options.getDouble(key);
            return value == null ? def : value;
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean getBoolean(JSONObject options, String key, boolean def) {
        try {
            Boolean value = options.getBoolean(key);
            return value == null ? def : value;
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * The strings of the JSON array under key; empty, never null, when it is absent.
     */
    public static ArrayList<String> getList(JSONObject options, String key) {
        ArrayList<String> list = new ArrayList<>();
        // Null items are dropped, so positions may shift against the JSON array.
        JSONArray array = options.getJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                String item = array.getString(i);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    public static ArrayList<String> getHashTags(JSONObject options, String key) {
        return getList(options, key);
    }

    public static String join(List<String> list) {
        return String.join(",", list);
    }

    /**
     * Null when the key is absent, else the mini app from appId, appTitle, appUrl and description.
     */
    public static MicroAppInfo getMcApp(JSONObject options, String key) {
        // Fields missing from the object stay null in the result.
        JSONObject mp = options.getJSONObject(key);
        if (mp == null) {
            return null;
        }
        MicroAppInfo info = new MicroAppInfo();
        info.appId = mp.getString("appId");
        info.appTitle = mp.getString("appTitle");
        info.appUrl = mp.getString("appUrl");
        info.description = mp.getString("description");
        return info;
    }

    /**
     * Null when the value is absent or names no share type.
     */
    public static DyHelper.ShareType getShareType(JSONObject options, String key) {
        // The name must match a constant exactly, case included; an absent key reaches valueOf as
        // null and also ends in null.
        try {
            return DyHelper.ShareType.valueOf(options.getString(key));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null when the value is absent or names no media type.
     */
    public static DyHelper.MediaType getMediaType(JSONObject options, String key) {
        try {
            return DyHelper.MediaType.valueOf(options.getString(key));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The suffixes that shareVideoUrl shares as images.
     */
    public static boolean isImage(String name) {
        // Case-sensitive: "a.JPG" is not an image here.
        return name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg") || name.endsWith(".gif");
    }

    public static boolean isPublishPage(JSONObject options) {
        // True only for the exact text "publish".
        return DyHelper.LandPage.publish.name().equals(getValue(options, "startpage", ""));
    }
}
