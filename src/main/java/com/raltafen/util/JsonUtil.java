package com.raltafen.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：json与实体类互转。按字段名对应json的键（含父类字段，跳过static和transient字段），
 * 字段可以是字符串、数值、布尔、List、Map、数组或嵌套实体；类型不符的字段保持默认值。
 */
public class JsonUtil {

    /**
     * 把json文本解析成clazz的对象，结果类型由接收的变量决定；文本为空或不是json时返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Class<?> clazz) {
        if (json == null || clazz == null) {
            return null;
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            return (T) convert(value, clazz);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把对象转成json文本，值为null的字段不输出
     */
    public static String toJson(Object object) {
        Object value = wrap(object);
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        return String.valueOf(value);
    }

    private static Class<?> rawType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            Class<?> component = rawType(((GenericArrayType) type).getGenericComponentType());
            return Array.newInstance(component, 0).getClass();
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) {
                return args[index];
            }
        }
        return Object.class;
    }

    /**
     * json值转为type类型的值；无法转换时返回null
     */
    private static Object convert(Object json, Type type) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        Class<?> raw = rawType(type);
        if (raw == Object.class) {
            return plain(json);
        }
        if (raw == String.class || raw == CharSequence.class) {
            return json.toString();
        }
        if (raw == int.class || raw == Integer.class) {
            Double d = toDouble(json);
            return d == null ? null : Integer.valueOf(d.intValue());
        }
        if (raw == long.class || raw == Long.class) {
            if (json instanceof Number && !(json instanceof Double || json instanceof Float)) {
                return Long.valueOf(((Number) json).longValue());
            }
            Double d = toDouble(json);
            return d == null ? null : Long.valueOf(d.longValue());
        }
        if (raw == double.class || raw == Double.class) {
            return toDouble(json);
        }
        if (raw == float.class || raw == Float.class) {
            Double d = toDouble(json);
            return d == null ? null : Float.valueOf(d.floatValue());
        }
        if (raw == short.class || raw == Short.class) {
            Double d = toDouble(json);
            return d == null ? null : Short.valueOf(d.shortValue());
        }
        if (raw == boolean.class || raw == Boolean.class) {
            if (json instanceof Boolean) {
                return json;
            }
            String s = json.toString().trim();
            if (s.equalsIgnoreCase("true") || s.equals("1")) {
                return Boolean.TRUE;
            }
            if (s.equalsIgnoreCase("false") || s.equals("0")) {
                return Boolean.FALSE;
            }
            return null;
        }
        if (raw.isArray()) {
            if (!(json instanceof JSONArray)) {
                return null;
            }
            JSONArray array = (JSONArray) json;
            Type componentType = type instanceof GenericArrayType
                    ? ((GenericArrayType) type).getGenericComponentType() : raw.getComponentType();
            Object result = Array.newInstance(raw.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                Object item = convert(array.opt(i), componentType);
                if (item != null) {
                    Array.set(result, i, item);
                }
            }
            return result;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            if (!(json instanceof JSONArray)) {
                return null;
            }
            JSONArray array = (JSONArray) json;
            Type itemType = typeArgument(type, 0);
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i), itemType));
            }
            return list;
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(json instanceof JSONObject)) {
                return null;
            }
            JSONObject object = (JSONObject) json;
            Type valueType = typeArgument(type, 1);
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, convert(object.opt(key), valueType));
            }
            return map;
        }
        if (raw.isEnum()) {
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(json.toString())) {
                    return constant;
                }
            }
            return null;
        }
        if (json instanceof JSONObject) {
            return toBean((JSONObject) json, raw);
        }
        return null;
    }

    private static Double toDouble(Object json) {
        if (json instanceof Number) {
            return Double.valueOf(((Number) json).doubleValue());
        }
        try {
            return Double.valueOf(Double.parseDouble(json.toString().trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * json值转为普通的Java值：JSONObject转Map，JSONArray转List
     */
    private static Object plain(Object json) {
        if (json instanceof JSONObject || json instanceof JSONArray) {
            return convert(json, json instanceof JSONObject ? Map.class : List.class);
        }
        return json;
    }

    private static Object toBean(JSONObject object, Class<?> clazz) {
        Object bean = newInstance(clazz);
        if (bean == null) {
            return null;
        }
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (skip(field) || !object.has(field.getName())) {
                    continue;
                }
                Object value = convert(object.opt(field.getName()), field.getGenericType());
                if (value == null && field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(bean, value);
                } catch (Exception e) {
                    // a value of the wrong kind leaves the field as it was
                }
            }
        }
        return bean;
    }

    /**
     * 用无参构造创建对象；非静态内部类的外部对象传null
     */
    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor;
            if (clazz.isMemberClass() && !Modifier.isStatic(clazz.getModifiers())) {
                constructor = clazz.getDeclaredConstructor(clazz.getEnclosingClass());
                constructor.setAccessible(true);
                return constructor.newInstance(new Object[]{null});
            }
            constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean skip(Field field) {
        int modifiers = field.getModifiers();
        return Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic();
    }

    /**
     * Java值转为json值（JSONObject、JSONArray、字符串、数值、布尔）
     */
    private static Object wrap(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character || value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(wrap(item));
            }
            return array;
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(wrap(Array.get(value, i)));
            }
            return array;
        }
        JSONObject object = new JSONObject();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    object.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                }
                return object;
            }
            List<Class<?>> chain = new ArrayList<Class<?>>();
            for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            for (Class<?> c : chain) {
                for (Field field : c.getDeclaredFields()) {
                    if (skip(field)) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object fieldValue = field.get(value);
                    if (fieldValue != null) {
                        object.put(field.getName(), wrap(fieldValue));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
