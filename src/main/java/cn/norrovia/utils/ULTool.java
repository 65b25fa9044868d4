/*
 * Gathers static helpers used across the SDK. The typed JSON reads pass the object, key and
 * fallback on to JsonFieldUtils. The config reads and encrypt take their input from whatever
 * ULConfig.getConfig() currently returns. The device helpers query the given Context or Activity
 * directly. The class keeps no state besides its log tag.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.norrovia.base.Logger;
import cn.norrovia.base.ULConfig;

/**
 * Shared helpers: JSON reads, the config, the device and the request encryption.
 */
public class ULTool {

    private static final String TAG = "ULTool";

    public static String getString(JsonObject object, String key, String defaultValue) {
        return JsonFieldUtils.getString(object, key, defaultValue);
    }

    public static int getInt(JsonObject object, String key, int defaultValue) {
        return JsonFieldUtils.getInt(object, key, defaultValue);
    }

    public static double getDouble(JsonObject object, String key, double defaultValue) {
        return JsonFieldUtils.getDouble(object, key, defaultValue);
    }

    public static boolean getBoolean(JsonObject object, String key, boolean defaultValue) {
        return JsonFieldUtils.getBoolean(object, key, defaultValue);
    }

    public static JsonObject getJsonObject(JsonObject object, String key, JsonObject defaultValue) {
        return JsonFieldUtils.getObject(object, key, defaultValue);
    }

    public static JsonObject asJsonObject(JsonValue value, JsonObject defaultValue) {
        return JsonFieldUtils.asObject(value, defaultValue);
    }

    /**
     * Each string becomes one array element in input order, and an empty input gives an empty JSON
     * array.
     */
    public static JsonArray toJsonArray(String[] values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    /**
     * Copies the members of source into target; a member target already has is replaced only
     * when overwrite is set.
     */
    public static JsonObject mergeJson(JsonObject target, JsonObject source, boolean overwrite) {
        // A null source leaves target untouched, so callers can pass an optional object straight
        // in.
        if (source == null) {
            return target;
        }
        for (JsonObject.Member member : source) {
            // target.get returns Java null only for an absent name, so a member holding JSON null
            // counts as present. With overwrite false, target {a:1} and source {a:2,b:3} give
            // {a:1,b:3}; with overwrite true they give {a:2,b:3}.
            if (overwrite || target.get(member.getName()) == null) {
                target.set(member.getName(), member.getValue());
            }
        }
        return target;
    }

    public static int getConfigInt(String key, int defaultValue) {
        return getInt(ULConfig.getConfig(), key, defaultValue);
    }

    public static JsonObject getConfigJsonObject(String key, JsonObject defaultValue) {
        return getJsonObject(ULConfig.getConfig(), key, defaultValue);
    }

    public static void showToast(final Context context, final String msg) {
        // Without a context no toast can be built, so the call is dropped silently.
        if (context == null) {
            return;
        }
        // Posting to the main looper lets background threads call this too; the toast appears
        // later, not when the call returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isLandscape(Activity activity) {
        // Only the landscape constant counts, so portrait and undefined orientations give false.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isNotEmpty(String text) {
        // False for both null and the empty string.
        return !TextUtils.isEmpty(text);
    }

    /**
     * AES/ECB/PKCS5Padding with the config's encrypt_key; null when it fails.
     */
    public static byte[] encrypt(String text) {
        try {
            // The key is the UTF-8 bytes of encrypt_key, so its byte length must be a size AES
            // accepts.
            String key = getString(ULConfig.getConfig(), "encrypt_key", "");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.error(TAG, "encrypt:" + e);
            return null;
        }
    }
}
