package com.raltafen.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 类说明：json与实体类互转，交给Gson：按字段名对应json的键，值为null的字段不输出。
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * 把json文本解析成clazz的对象，结果类型由接收的变量决定；文本为空或不是json时返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Class<?> clazz) {
        try {
            return (T) GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
