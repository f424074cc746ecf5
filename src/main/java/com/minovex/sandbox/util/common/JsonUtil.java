package com.minovex.sandbox.util.common;

import com.minovex.sandbox.utils.base.JsonUtils;

/**
 * Older name of the JSON helpers; see JsonUtils.
 */
public class JsonUtil {

    public static String toJson(Object object) {
        return JsonUtils.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JsonUtils.fromJson(json, clazz);
    }
}
