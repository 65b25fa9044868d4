/*
 * Static readers over minimal-json values that return a caller-given default instead of throwing.
 * Each getter first looks the key up through a helper that yields null for a null object or key.
 * It then checks the value's JSON type before converting. parseJson applies the same idea to raw
 * text, and getObjectAt adds a bounds check for arrays.
 */
package cn.norrovia.utils;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Null-safe JSON reads: a null object or array, a missing key or a value of another type gives
 * the default.
 */
public class JsonFieldUtils {

    /**
     * @return the parsed value, or null when the text is not JSON
     */
    public static JsonValue parseJson(String text) {
        // Null text returns early; malformed text makes Json.parse throw, and the catch below
        // turns that into null.
        if (text == null) {
            return null;
        }
        try {
            return Json.parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JsonObject asObject(JsonValue value, JsonObject defaultValue) {
        // A JSON null, or any value that is not an object, gives the default.
        return value != null && value.isObject() ? value.asObject() : defaultValue;
    }

    /**
     * A string value gives its text, any other value its JSON text.
     */
    public static String asString(JsonValue value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        // Other values come back as JSON text: the number 3 gives "3", a JSON null gives "null",
        // and an object gives its serialized form.
        return value.isString() ? value.asString() : value.toString();
    }

    private static JsonValue get(JsonObject object, String key) {
        // JsonObject.get returns null for an absent key, so a null object, a null key and a
        // missing key all end up as null.
        return object == null || key == null ? null : object.get(key);
    }

    public static String getString(JsonObject object, String key, String defaultValue) {
        JsonValue value = get(object, key);
        // Unlike asString, a number under the key gives the default, not its text.
        return value != null && value.isString() ? value.asString() : defaultValue;
    }

    public static int getInt(JsonObject object, String key, int defaultValue) {
        JsonValue value = get(object, key);
        if (value == null || !value.isNumber()) {
            return defaultValue;
        }
        try {
            // asInt throws on numbers that are not int text, and the fallback then truncates
            // toward zero. 2.5 gives 2, -2.5 gives -2, and 3000000000 is clamped to 2147483647 by
            // the cast.
            return value.asInt();
        } catch (NumberFormatException e) {
            return (int) value.asDouble();
        }
    }

    public static boolean getBoolean(JsonObject object, String key, boolean defaultValue) {
        JsonValue value = get(object, key);
        // Only a real JSON boolean counts; the string "true" or the number 1 gives the default.
        return value != null && value.isBoolean() ? value.asBoolean() : defaultValue;
    }

    public static double getDouble(JsonObject object, String key, double defaultValue) {
        JsonValue value = get(object, key);
        return value != null && value.isNumber() ? value.asDouble() : defaultValue;
    }

    public static JsonObject getObject(JsonObject object, String key, JsonObject defaultValue) {
        return asObject(get(object, key), defaultValue);
    }

    public static JsonArray getArray(JsonObject object, String key, JsonArray defaultValue) {
        JsonValue value = get(object, key);
        return value != null && value.isArray() ? value.asArray() : defaultValue;
    }

    public static JsonObject getObjectAt(JsonArray array, int index, JsonObject defaultValue) {
        // A negative or past-the-end index gives the default instead of the exception array.get
        // would throw.
        if (array == null || index < 0 || index >= array.size()) {
            return defaultValue;
        }
        return asObject(array.get(index), defaultValue);
    }
}
