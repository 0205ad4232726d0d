package com.privilin.hmcp.utils;

import com.google.gson.Gson;

/** Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): JSON of an object's fields, through Gson. */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }
}
