/*
 * A Gson TypeAdapter that reads any JSON value into Lists, LinkedTreeMaps, Strings, Booleans, null
 * or numbers. Arrays and objects recurse through read itself. Numbers are read as text and then
 * classified as Integer, Long or Double. Writing is delegated to a plain Gson, using the value's
 * runtime type.
 */
package cn.com.cynoro.iot.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 解析 Map<String, Object> 时保留整数：Gson 默认把所有数字读成 Double（1 -> 1.0），
 * 这里整数读成 Integer / Long，小数才读成 Double
 */
public class DataTypeAdapter extends TypeAdapter<Object> {
    private static final Gson GSON = new Gson();

    @Override
    public Object read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) list.add(read(in));
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                // LinkedTreeMap keeps keys in insertion order. If a key repeats, the later value
                // overwrites the earlier one.
                Map<String, Object> map = new LinkedTreeMap<>();
                in.beginObject();
                while (in.hasNext()) map.put(in.nextName(), read(in));
                in.endObject();
                return map;
            case STRING:
                return in.nextString();
            case NUMBER:
                // Reading the number as text keeps every digit, which a read through a double
                // would lose for large longs.
                String number = in.nextString();
                // Any decimal point or exponent makes a Double, so "1.5" gives 1.5 and "1e3" gives
                // 1000.0.
                if (number.contains(".") || number.contains("e") || number.contains("E")) {
                    return Double.parseDouble(number);
                }
                try {
                    long value = Long.parseLong(number);
                    // For example, 42 gives an Integer and 3000000000 gives a Long.
                    if (value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE) return (int) value;
                    return value;
                } catch (NumberFormatException e) {
                    // 超出 long 范围
                    return Double.parseDouble(number);
                }
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                throw new IllegalStateException("Unexpected token: " + in.peek());
        }
    }

    /**
     * A null value is written using Object.class as the type.
     */
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        // 写出按值的实际类型交给 Gson
        GSON.toJson(value, value == null ? Object.class : value.getClass(), out);
    }
}
