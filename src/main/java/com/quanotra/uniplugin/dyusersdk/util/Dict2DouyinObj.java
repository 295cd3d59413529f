/*
 * Turns JSON dictionaries into Douyin share-SDK objects on a ShareParam. Each public method reads
 * one dictionary and either adds one sticker to param.stickersObject, creating that container on
 * first use, or replaces param.titleObject. All sticker kinds get position, size, scale and
 * rotation through addStickerBasicParam, which reads them with FloatValue. Repeated calls on one
 * ShareParam add stickers in call order.
 */
package com.quanotra.uniplugin.dyusersdk.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.StickersObject;
import com.bytedance.sdk.open.aweme.base.TitleObject;
import com.bytedance.sdk.open.aweme.base.openentity.CustomSticker;
import com.bytedance.sdk.open.aweme.base.openentity.HashtagSticker;
import com.bytedance.sdk.open.aweme.base.openentity.HashtagTitleMarker;
import com.bytedance.sdk.open.aweme.base.openentity.MentionSticker;
import com.bytedance.sdk.open.aweme.base.openentity.MentionTitleMarker;
import com.bytedance.sdk.open.aweme.base.openentity.PoiSticker;
import com.bytedance.sdk.open.aweme.base.openentity.Sticker;

public class Dict2DouyinObj {

    /**
     * A null dictionary gives false instead of throwing.
     */
    private static boolean hasKey(JSONObject data, String key) {
        if (data == null) {
            return false;
        }
        return data.containsKey(key);
    }

    /**
     * An absent key or a conversion that throws, e.g. "startTime": "abc", gives defaultValue; a
     * present null value gives fastjson's 0 instead.
     */
    private static int intValueForKey(JSONObject data, String key, int defaultValue) {
        try {
            if (data.containsKey(key)) {
                return data.getIntValue(key);
            }
        } catch (Exception e) {
            // fall back to the default value
        }
        return defaultValue;
    }

    /**
     * 给视频添加贴纸
     */
    public static void addSticker(ShareParam param, JSONObject data) {


        // A missing or empty "image" adds nothing and leaves param untouched.
        String image = data.getString("image");
        if (image == null || image.length() == 0) {
            return;
        }
        String imagePath = image;
        // Values starting with "http" go through PHAssetHelper.imageURL2Album and then
        // Files.contentURL, and that result becomes the path; any other value is used as given.
        if (image.startsWith("http")) {
            String album = PHAssetHelper.imageURL2Album(image);
            imagePath = Files.contentURL(album);
        }

        CustomSticker sticker = new CustomSticker();
        sticker.path = imagePath;
        if (param.stickersObject == null) {
            param.stickersObject = new StickersObject();
        }

        // Each time is set only when its key exists, so the sticker otherwise keeps its own
        // default; an unconvertible endTime becomes 1, and startTime becomes 0.
        if (hasKey(data, "startTime")) { sticker.startTime = intValueForKey(data, "startTime", 0); }
        if (hasKey(data, "endTime")) { sticker.endTime = intValueForKey(data, "endTime", 1); }

        addStickerBasicParam(sticker, data);

        param.stickersObject.addSticker(sticker);
    }

    private static void addStickerBasicParam(Sticker sticker, JSONObject data) {
        // Both offsets are always written, falling back to 0.5, while the four fields below change
        // only when their key is present.
        sticker.offsetX = FloatValue.get(data, "locationX", 0.5f);
        sticker.offsetY = FloatValue.get(data, "locationY", 0.5f);
        if (hasKey(data, "normalizedSizeX")) { sticker.normalizedSizeX = FloatValue.get(data, "normalizedSizeX", 0.5f); }
        if (hasKey(data, "normalizedSizeY")) { sticker.normalizedSizeY= FloatValue.get(data, "normalizedSizeY", 0.5f); }
        if (hasKey(data, "scale")) { sticker.scale = FloatValue.get(data, "scale", 1); }
        if (hasKey(data, "rotate")) { sticker.rotate= FloatValue.get(data, "rotate", 0); }
    }

    /**
     * 给视频添加标题
     */
    public static void addDouyinShareTitle(ShareParam param, JSONObject data) {
        // "title" wins; "titleObject" is read only when "title" holds no object.
        JSONObject titleArg = data.getJSONObject("title");
        if (titleArg == null) {
            titleArg = data.getJSONObject("titleObject");
        }
        // Neither holds an object, e.g. "titleObject": null: the title stays unchanged.
        if (titleArg == null) {
            return;
        }
        TitleObject titleObject = null;
        // The first of the four keys found creates the TitleObject, even with an empty array, so
        // {"title":{"mentions":[]}} replaces param.titleObject with an empty one.
        if (titleArg.containsKey("mentions")) {

            titleObject = new TitleObject();

            JSONArray ats = titleArg.getJSONArray("mentions");
            if (ats !=null && ats.size() > 0) {
                for (int i = 0; i < ats.size(); i ++) {
                    String at = ats.getString(i);
                    // Null or empty entries are skipped; the rest become markers in array order,
                    // with all mentions before any hashtags.
                    if (at != null && at.length() > 0) {
                        MentionTitleMarker mentionTitleMarker = new MentionTitleMarker();
                        mentionTitleMarker.openId = at;
                        titleObject.addMarker(mentionTitleMarker);
                    }

                }
            }
        }

        if (titleArg.containsKey("hashtags")) {
            if (titleObject == null) {
                titleObject = new TitleObject();
            }

            JSONArray tags = titleArg.getJSONArray("hashtags");
            if (tags !=null && tags.size() > 0) {
                for (int i = 0; i < tags.size(); i ++) {
                    String tag = tags.getString(i);
                    if (tag != null && tag.length() > 0) {
                        HashtagTitleMarker hashtagTitleMarker = new HashtagTitleMarker();
                        hashtagTitleMarker.name = tag;
                        titleObject.addMarker(hashtagTitleMarker);
                    }
                }
            }
        }


        if (titleArg.containsKey("title")) {
            if (titleObject == null) {
                titleObject = new TitleObject();
            }

            titleObject.title = titleArg.getString("title");
        }

        if (titleArg.containsKey("shortTitle")) {
            if (titleObject == null) {
                titleObject = new TitleObject();
            }

            titleObject.shortTitle = titleArg.getString("shortTitle");
        }

        // The existing param.titleObject survives only when none of the four keys was present.
        if (titleObject != null) {
            param.titleObject = titleObject;
        }
    }

    /**
     * @快捷贴
     */
    public static void addShareMentionSticker(ShareParam param, JSONObject data) {
        if (param.stickersObject == null) {
            param.stickersObject = new StickersObject();
        }

        MentionSticker sticker = new MentionSticker();
        // The sticker is added even without "openID", leaving openId null.
        sticker.openId = data.getString("openID");
        addStickerBasicParam(sticker, data);

        param.stickersObject.addSticker(sticker);
    }

    /**
     * # 话题贴纸
     */
    public static void addShareHashtagSticker(ShareParam param, JSONObject data) {
        if (param.stickersObject == null) {
            param.stickersObject = new StickersObject();
        }

        // The container is created before this check, so an empty "text" still leaves a
        // StickersObject on param but adds no sticker.
        String text = data.getString("text");
        if (text == null || text.length() <= 0) {
            return;
        }

        HashtagSticker sticker = new HashtagSticker();
        sticker.name = data.getString("text");
        addStickerBasicParam(sticker, data);

        param.stickersObject.addSticker(sticker);
    }

    /**
     * 地理位置贴纸
     */
    public static void addPoiSticker(ShareParam param, JSONObject data) {
        if (param.stickersObject == null) {
            param.stickersObject = new StickersObject();
        }

        PoiSticker sticker = new PoiSticker();
        // A missing "poiID" leaves poiId null, and the sticker is still added.
        sticker.poiId = data.getString("poiID");

        addStickerBasicParam(sticker, data);

        param.stickersObject.addSticker(sticker);
    }

}
