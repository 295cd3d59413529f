/*
 * Reads a boolean flag from a fastjson object, giving false whenever the key is missing or its
 * value is null.
 */
package com.quanotra.uniplugin.dyusersdk.util;

import com.alibaba.fastjson.JSONObject;

public class Bool {
    public static boolean isTrue(JSONObject jsonObject, String key) {
        if (!jsonObject.containsKey(key)) {
            return false;
        }
        Boolean value = jsonObject.getBoolean(key);
        if (value == null) {
            return false;
        }
        return value;
    }
}
