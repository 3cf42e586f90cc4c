/*
 * JSON helpers around one Gson from GsonAdapter.buildGson, so Map<String, Object> targets keep
 * integer types. Parsing failures are swallowed. getObject returns null, getArrayList returns an
 * empty list, and objKeyMaps returns an empty map.
 */
package cn.com.cynoro.network.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.com.cynoro.network.gson.GsonAdapter;

/**
 * Json 与对象互转
 */
public final class GsonUtils {
    private static final Gson GSON = GsonAdapter.buildGson();

    private GsonUtils() {
    }

    /**
     * 对象转 json 字符串
     */
    public static String formatString(Object object) {
        return GSON.toJson(object);
    }

    /**
     * json 转对象，空串或格式错误时返回 null
     */
    public static <T> T getObject(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            // A parse exception returns null. Gson also returns null for the JSON text "null".
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * json 转列表，type 为列表的类型（TypeToken<List<X>>），空串或格式错误时返回空列表
     */
    public static <T> ArrayList<T> getArrayList(String json, Type type) {
        if (TextUtils.isEmpty(json)) return new ArrayList<>();
        try {
            // If type is not a List type, the cast fails inside the try and an empty list is
            // returned.
            java.util.List<T> list = GSON.fromJson(json, type);
            if (list == null) return new ArrayList<>();
            // Returns the list as is when it is already an ArrayList, and copies it otherwise, so
            // the declared return type always holds.
            return list instanceof ArrayList ? (ArrayList<T>) list : new ArrayList<>(list);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * json 对象转 key -> 字符串值（嵌套对象、数组为其 json 字符串，null 值略去），用作请求参数
     */
    public static Map<String, String> objKeyMaps(String json) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(json)) return map;
        try {
            // getAsJsonObject throws for arrays and primitives; the catch turns that into an empty
            // map.
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                if (value == null || value.isJsonNull()) continue;
                // For example, {"a":1,"b":"x","c":{"d":2},"e":null} gives a="1", b="x" and
                // c="{\"d\":2}", and e is left out.
                map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } catch (Exception ignored) {
            // 非 json 对象时返回空 map
        }
        return map;
    }
}
