package com.bytedance.sdk.open.aweme.base;

import com.bytedance.sdk.open.aweme.base.openentity.permission.DownloadType;
import com.bytedance.sdk.open.aweme.base.openentity.permission.PrivateStatus;

/**
 * Stand-in for part of the Douyin open SDK (the Douyin app and its SDK are not here): only the
 * members that this plug-in uses.
 */
public class ShareParam {
    public StickersObject stickersObject;
    public TitleObject titleObject;
    public MusicParamObject musicParamObject;
    public String shareDailyH5Path;
    public String shareDailyBGUrl;
    public float dailyScale;
    public int shareDailyBGBaseColor;
    public int shareDailyBGComplementaryColor;
    public String poiId;
    public PrivateStatus privateStatus;
    public DownloadType downloadType;
}
