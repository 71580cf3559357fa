/*
 * Wraps one shared Gson instance for converting between JSON text and Java objects. The instance
 * leaves HTML characters unescaped and routes Map<String, Object> targets through MapTypeAdapter,
 * which builds plain lists, maps, strings, booleans and numbers and turns whole numbers into Long
 * instead of Double. The map and list helpers return null for null or empty text, while toJson,
 * toJsonObject and toJavaBean pass their input straight to Gson.
 */
package ixvivex.com.kimsdk.utils;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtil {
    public static final String TAG = "JsonUtil";

    public static Gson gson;

    static {
        gson = new GsonBuilder()
                .disableHtmlEscaping()
                //解析成Map<String,Object>
                .registerTypeAdapter(new TypeToken<Map<String, Object>>() {
                }.getType(), new MapTypeAdapter())
                .create();
    }

    public static String toJson(Object obj) {
        String json = gson.toJson(obj);
        return json;
    }

    public static JsonObject toJsonObject(String json) {
        return gson.fromJson(json, JsonObject.class);
    }

    public static <T> T toJavaBean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static Map<String, Object> toMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        // This Map<String, Object> type matches the registered adapter, so nested values come back
        // as ArrayList, LinkedTreeMap, String, Boolean, Long or Double.
        return gson.fromJson(json, type);
    }

    public static Map<Long, String> toMapLong(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Type type = new TypeToken<Map<Long, String>>() {
        }.getType();
        // Gson reads each object key as a number here, so keys must be numeric text such as "12".
        Map<Long, String> map = gson.fromJson(json, type);
        return map;
    }

    public static List<Pair<String, String>> toPairList(String json) {
        LogUtils.logi(TAG, "toPairList: " + json);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Type type = new TypeToken<List<Pair<String, String>>>() {}.getType();
        List<Pair<String, String>> lis = gson.fromJson(json, type);
        return lis;
    }

    /**
     * Reads any JSON value by peeking at the next token and recursing into arrays and objects, so
     * the nesting depth follows the input.
     */
    public static class MapTypeAdapter extends TypeAdapter<Object> {

        @Override
        public Object read(JsonReader reader) throws IOException {

            JsonToken token = reader.peek();

            switch (token) {
                case BEGIN_ARRAY:
                    List<Object> list = new ArrayList<>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        list.add(read(reader));
                    }
                    reader.endArray();
                    return list;

                case BEGIN_OBJECT:
                    Map<String, Object> map = new LinkedTreeMap<>();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        map.put(reader.nextName(), read(reader));
                    }
                    reader.endObject();
                    return map;

                case STRING:
                    return reader.nextString();

                case NUMBER:
                    /**
                     * 改写数字的处理逻辑，将数字值分为整型与浮点型。
                     * 整数值以Long返回，不丢失精度。
                     * 超过long取值范围的数字返回Double
                     */
                    String numStr = reader.nextString();
                    // Taking the number as text first lets a plain integer such as
                    // 12345678901234567 become an exact Long; going through double would round it.
                    try {
                        return Long.parseLong(numStr);
                    } catch (NumberFormatException e) {
                        // 非纯整数文本，按浮点数处理
                    }
                    // Reached for text such as "42.5", "1e2" or an integer beyond the long range;
                    // for example, 1e19 exceeds Long.MAX_VALUE (about 9.22e18) and stays a Double.
                    double dbNum = Double.parseDouble(numStr);

                    // 数字超过long的最大值，返回浮点类型
                    if (dbNum > Long.MAX_VALUE) {
                        return dbNum;
                    }

                    // 判断数字是否为整数值
                    long lngNum = (long) dbNum;
                    // A value with no fraction becomes Long, e.g. 3.0 and 1e2 give 3L and 100L,
                    // while 42.5 stays a Double.
                    if (dbNum == lngNum) {
                        // Reached only when the cast lost nothing. A value below the long range,
                        // such as -1e19, clamps to Long.MIN_VALUE, fails the comparison and goes
                        // to the Double branch.
                        return lngNum;
                    } else {
                        return dbNum;
                    }

                case BOOLEAN:
                    return reader.nextBoolean();

                case NULL:
                    reader.nextNull();
                    return null;

                default:
                    // The remaining tokens are end markers, names or end of document, none of
                    // which starts a value.
                    throw new IllegalStateException();
            }
        }

        @Override
        public void write(JsonWriter writer, Object value) throws IOException {
        }
    }
}
