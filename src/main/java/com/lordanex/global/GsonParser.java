/*
 * Keeps one Gson that writes and reads dates in one fixed pattern, so every caller converts JSON
 * the same way.
 */
package com.lordanex.global;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Dates travel as "yyyy-MM-dd HH:mm:ss", the form DateUtils.dateFromRest reads.
 */
public class GsonParser {
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * Use this one for generic targets such as List<Message>.
     */
    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
