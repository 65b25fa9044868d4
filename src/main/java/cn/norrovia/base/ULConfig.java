/*
 * Parses the assets file into one static JsonObject on the first load() call and serves typed
 * fields from it through JsonFieldUtils, each with its own default. load has to run before the
 * getters, since config stays null until then. A failed read is logged and leaves an empty object
 * in place, so later load calls do not try the file again.
 */
package cn.norrovia.base;

import android.content.Context;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import cn.norrovia.utils.JsonFieldUtils;

/**
 * The SDK config, read once from the assets file ul_config.json.
 */
public class ULConfig {

    private static final String TAG = "ULConfig";
    private static final String CONFIG_FILE = "ul_config.json";

    private static JsonObject config = null;

    public static void load(Context context) {
        // Only the first call reads the file; any later call keeps what is stored, whether parsed
        // or empty.
        if (config != null) {
            return;
        }
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            config = Json.parse(reader).asObject();
        } catch (Exception e) {
            Logger.error(TAG, "load " + CONFIG_FILE + " failed:" + e);
            // Non-null from here on, which is what stops further reads.
            config = new JsonObject();
        }
    }

    public static JsonObject getConfig() {
        return config;
    }

    public static int getGameId() {
        return JsonFieldUtils.getInt(config, "game_id", 0);
    }

    public static String getGameIdString() {
        // Decimal text of getGameId(), e.g. 42 gives "42".
        return String.valueOf(getGameId());
    }

    public static String getCv() {
        return JsonFieldUtils.getString(config, "cv", "");
    }

    public static String getChannelId() {
        return JsonFieldUtils.getString(config, "channel_id", "");
    }

    public static String getSdkHost() {
        return JsonFieldUtils.getString(config, "sdk_host", "");
    }

    public static String getOnlineHost() {
        return JsonFieldUtils.getString(config, "online_host", "");
    }
}
