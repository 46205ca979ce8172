package com.android.base.utils;

import com.google.gson.Gson;

public class GsonUtils {
    /**
     * One shared Gson, which is thread-safe, serves every caller.
     */
    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }

    /** Null for empty input; malformed JSON throws. */
    public static <T> T parse(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
