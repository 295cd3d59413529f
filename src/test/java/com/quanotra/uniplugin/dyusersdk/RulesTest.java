/*
 * Checks, under Robolectric so that Android's Bundle and Color work in a JVM test, how option
 * objects parsed with fastjson are turned into Douyin SDK objects by DyHelper and Dict2DouyinObj.
 * It also checks how the Bool and FloatValue helpers read loosely typed values. Each test builds a
 * JSONObject from a string literal and runs one conversion. It then asserts which fields on the
 * request or ShareParam are set and which stay null.
 */
package com.quanotra.uniplugin.dyusersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.openentity.CustomSticker;
import com.bytedance.sdk.open.aweme.base.openentity.HashtagTitleMarker;
import com.bytedance.sdk.open.aweme.base.openentity.MentionTitleMarker;
import com.bytedance.sdk.open.aweme.base.openentity.permission.PrivateStatus;
import com.bytedance.sdk.open.douyin.model.OpenRecord;
import com.quanotra.uniplugin.dyusersdk.util.Bool;
import com.quanotra.uniplugin.dyusersdk.util.Dict2DouyinObj;
import com.quanotra.uniplugin.dyusersdk.util.FloatValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that turn JS options into Douyin requests.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void extraInfoDataHonoursPrefixesAndDropsOtherTypes() {
        // The input mixes strings with "(int)" and "(long)" prefixes, a plain numeric string, a
        // JSON number, a boolean and an array. The asserts below show that a prefixed string is
        // parsed to its type, a plain string stays text, the number is stored as an int and the
        // array is dropped.
        Bundle extras = DyHelper.getExtraInfoData(JSON.parseObject(
                "{\"extraInfoData\":{\"i\":\"(int)42\",\"l\":\"(long)1700\",\"s\":\"7\",\"n\":8,"
                        + "\"b\":true,\"list\":[1,2]}}"));
        assertEquals(42, extras.getInt("i"));
        assertEquals(1700L, extras.getLong("l"));
        assertEquals("7", extras.getString("s"));
        assertEquals(8, extras.getInt("n"));
        assertTrue(extras.getBoolean("b"));
        assertFalse(extras.containsKey("list"));
        // An options object without extraInfoData still gives a Bundle, empty rather than null,
        // since isEmpty is called on it directly.
        assertTrue(DyHelper.getExtraInfoData(new JSONObject()).isEmpty());
    }

    /**
     * "(int)" is checked first, so the "(long)" left in the text breaks the number.
     */
    @Test(expected = NumberFormatException.class)
    public void extraInfoDataWithAnIntPrefixBeforeALongPrefixFails() {
        DyHelper.getExtraInfoData(JSON.parseObject("{\"extraInfoData\":{\"both\":\"(int)(long)5\"}}"));
    }

    @Test
    public void createOptionsFillTheShareParam() {
        OpenRecord.Request request = new OpenRecord.Request();
        // An empty hashtag array sets no hashtag list. The backgroundModel colours given as hex
        // strings come out as Color ints, so "#FF0000" equals Color.RED and "#0000FF" equals
        // Color.BLUE.
        DyHelper.addCreateOptions(request, JSON.parseObject("{\"hashtag\":[],"
                + "\"backgroundModel\":{\"topColor\":\"#FF0000\",\"bottomColor\":\"#0000FF\"},"
                + "\"stickers\":[{\"image\":\"/a.png\"}],\"titleObject\":{\"title\":\"T\"},"
                + "\"bgMusicId\":\"m\",\"bgMusicStart\":5,\"poiId\":123,\"privateStatus\":\"nobody\"}"));
        ShareParam param = request.shareParam;
        assertNull(request.mHashTagList);
        assertNull(request.mMicroAppInfo);
        assertEquals(Color.RED, param.shareDailyBGBaseColor);
        assertEquals(Color.BLUE, param.shareDailyBGComplementaryColor);
        assertNull("stickers need enable_sticker", param.stickersObject);
        assertEquals("T", param.titleObject.title);
        assertEquals("m", param.musicParamObject.musicId);
        assertEquals(5, param.musicParamObject.start);
        // A poiId given as the JSON number 123 is stored as the string "123".
        assertEquals("123", param.poiId);
        // "nobody" names no PrivateStatus constant, so no status is set.
        assertNull(param.privateStatus);

        request = new OpenRecord.Request();
        // A fresh request: with enable_sticker true the sticker is kept, and the privateStatus
        // text "SELF_ONLY" matches the enum constant name.
        DyHelper.addCreateOptions(request, JSON.parseObject("{\"enable_sticker\":true,"
                + "\"stickers\":[{\"image\":\"/a.png\",\"scale\":2}],\"title\":\"plain text\",\"privateStatus\":\"SELF_ONLY\"}"));
        assertEquals(1, request.shareParam.stickersObject.stickers.size());
        assertNull("a title that is no object adds none", request.shareParam.titleObject);
        assertEquals(PrivateStatus.SELF_ONLY, request.shareParam.privateStatus);
    }

    @Test
    public void titlesSkipEmptyEntriesAndPreferTitleOverTitleObject() {
        ShareParam param = new ShareParam();
        // Under title, the empty and null mentions and the empty hashtag are skipped, leaving two
        // markers in input order. Since title is given as an object, the title inside titleObject
        // is not used.
        Dict2DouyinObj.addDouyinShareTitle(param, JSON.parseObject(
                "{\"title\":{\"mentions\":[\"open1\",\"\",null],\"hashtags\":[\"\",\"tag\"],\"shortTitle\":\"s\"},"
                        + "\"titleObject\":{\"title\":\"ignored\"}}"));
        assertEquals(2, param.titleObject.markers.size());
        assertEquals("open1", ((MentionTitleMarker) param.titleObject.markers.get(0)).openId);
        assertEquals("tag", ((HashtagTitleMarker) param.titleObject.markers.get(1)).name);
        assertEquals("s", param.titleObject.shortTitle);
        assertNull(param.titleObject.title);

        // The same param is reused here. A title object with none of the known keys, or a null
        // titleObject, leaves the earlier shortTitle in place.
        Dict2DouyinObj.addDouyinShareTitle(param, JSON.parseObject("{\"title\":{\"other\":1}}"));
        assertEquals("s", param.titleObject.shortTitle);
        Dict2DouyinObj.addDouyinShareTitle(param, JSON.parseObject("{\"titleObject\":null}"));
        assertEquals("s", param.titleObject.shortTitle);
    }

    @Test
    public void stickersNeedTheirContent() {
        ShareParam param = new ShareParam();
        // An empty image path adds no sticker, so stickersObject stays null.
        Dict2DouyinObj.addSticker(param, JSON.parseObject("{\"image\":\"\"}"));
        assertNull(param.stickersObject);

        // With startTime missing the result is 0. locationX "x" is not a number, and offsetX is
        // 0.5, which is the Sticker field default.
        Dict2DouyinObj.addSticker(param, JSON.parseObject("{\"image\":\"/s.png\",\"endTime\":4,\"locationX\":\"x\",\"scale\":3}"));
        CustomSticker sticker = (CustomSticker) param.stickersObject.stickers.get(0);
        assertEquals("/s.png", sticker.path);
        assertEquals(0, sticker.startTime);
        assertEquals(4, sticker.endTime);
        assertEquals(0.5f, sticker.offsetX, 0);
        assertEquals(3f, sticker.scale, 0);

        // A hashtag sticker with empty text is not added, so the list still holds only the one
        // custom sticker.
        Dict2DouyinObj.addShareHashtagSticker(param, JSON.parseObject("{\"text\":\"\"}"));
        assertEquals(1, param.stickersObject.stickers.size());
    }

    @Test
    public void boolAndFloatReadingFallBack() {
        JSONObject options = JSON.parseObject("{\"t\":true,\"f\":false,\"n\":null,\"num\":\"0.25\",\"bad\":\"x\"}");
        // Only a real true reads as true; false, null and an absent key all read false.
        assertTrue(Bool.isTrue(options, "t"));
        assertFalse(Bool.isTrue(options, "f"));
        assertFalse(Bool.isTrue(options, "n"));
        assertFalse(Bool.isTrue(options, "absent"));
        // FloatValue parses the numeric string "0.25". It returns the fallback 1 for text that is
        // no number, for a null value and for a null options object.
        assertEquals(0.25f, FloatValue.get(options, "num", 1f), 0);
        assertEquals(1f, FloatValue.get(options, "bad", 1f), 0);
        assertEquals(1f, FloatValue.get(options, "n", 1f), 0);
        assertEquals(1f, FloatValue.get(null, "num", 1f), 0);
    }
}
