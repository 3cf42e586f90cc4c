/*
 * Static helpers that store typed values in a single private SharedPreferences file. Each call
 * finds the file through prefs, which remembers the first non-null context so that later calls
 * with a null context still work. Until a context has been seen, reads return the default and
 * writes are dropped.
 */
package cn.com.cynoro.datahelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

/**
 * SharedPreferences 工具，所有数据存于同一个文件
 */
public final class TPUtils {
    private static final String FILE_NAME = "cynoro_share_data";
    // 记住第一次传入的 Application，供 context 为 null 的调用使用
    private static Context sAppContext;

    private TPUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        // Only the first context passed is kept, and its application context is preferred so that
        // no Activity is retained.
        if (context != null && sAppContext == null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        Context ctx = context != null ? context : sAppContext;
        return ctx == null ? null : ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取数据，返回类型与默认值类型一致（String、Boolean、Integer、Long、Float）；默认值为 null 时按存入的类型返回
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultObject) {
        SharedPreferences sp = prefs(context);
        // A missing key returns the default without touching the typed getters.
        if (sp == null || !sp.contains(key)) return defaultObject;
        try {
            // The default's runtime type picks the getter: get(ctx, k, 0) reads an int, and
            // get(ctx, k, 0L) reads a long.
            if (defaultObject instanceof String) return (T) sp.getString(key, (String) defaultObject);
            if (defaultObject instanceof Integer) return (T) Integer.valueOf(sp.getInt(key, (Integer) defaultObject));
            if (defaultObject instanceof Boolean) return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defaultObject));
            if (defaultObject instanceof Float) return (T) Float.valueOf(sp.getFloat(key, (Float) defaultObject));
            if (defaultObject instanceof Long) return (T) Long.valueOf(sp.getLong(key, (Long) defaultObject));
            // A null default, or a default of another type such as Double, returns the stored
            // object as it is, with an unchecked cast to T.
            return (T) sp.getAll().get(key);
        } catch (ClassCastException e) {
            // 同一个 key 存过别的类型
            return defaultObject;
        }
    }

    /**
     * 保存数据，按值的类型存储；其他类型按 toString() 存为字符串，null 则删除该 key
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = prefs(context);
        if (sp == null) return;
        SharedPreferences.Editor editor = sp.edit();
        // A null value removes the key, so a later get falls back to its default.
        if (object == null) {
            editor.remove(key);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as its toString text and reads back as a String.
            editor.putString(key, object.toString());
        }
        // apply writes to disk asynchronously, while reads see the new value at once.
        editor.apply();
    }

    /**
     * 以 json 字符串保存列表
     */
    public static void putList(Context context, String key, List<?> list) {
        // Serializes the list to JSON with Gson; a null list removes the key.
        put(context, key, list == null ? null : new Gson().toJson(list));
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = prefs(context);
        if (sp != null) sp.edit().remove(key).apply();
    }
}
