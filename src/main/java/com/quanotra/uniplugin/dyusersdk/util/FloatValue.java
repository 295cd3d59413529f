/*
 * Reads a float from a fastjson object, using defaultValue when the value is missing, null or
 * unconvertible.
 */
package com.quanotra.uniplugin.dyusersdk.util;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class FloatValue {
    public static float get(JSONObject jsonObject, String key, float defaultValue) {
        try {
            Float value = jsonObject.getFloat(key);
            if (value != null) {
                return value.floatValue();
            }
        } catch (Exception e) {
            // A failed conversion, e.g. "scale": "big", is logged at verbose level and then gives
            // the default.
            Log.v("get float value fail,",e.getLocalizedMessage());
        }
        return defaultValue;
    }
}
