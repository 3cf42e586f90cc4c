/*
 * Builds a Gson in which Map<String, Object> is deserialized through DataTypeAdapter, so integers
 * stay Integer or Long.
 */
package cn.com.cynoro.network.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import cn.com.cynoro.iot.network.DataTypeAdapter;

public final class GsonAdapter {
    private GsonAdapter() {
    }

    /**
     * Retrofit 与 GsonUtils 共用的 Gson：Map<String, Object> 中的整数保持 Integer / Long
     */
    public static Gson buildGson() {
        // The adapter is registered only for the exact type Map<String, Object>. Plain Object,
        // Map<String, String> and other types keep Gson's default handling. Each call returns a
        // new Gson.
        return new GsonBuilder()
                .registerTypeAdapter(new TypeToken<Map<String, Object>>() {
                }.getType(), new DataTypeAdapter())
                .create();
    }
}
