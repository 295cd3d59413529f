package com.bytedance.sdk.open.aweme.base;

import com.bytedance.sdk.open.aweme.base.openentity.Sticker;

import java.util.ArrayList;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public class StickersObject {
    public ArrayList<Sticker> stickers = new ArrayList<>();

    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
    }
}
