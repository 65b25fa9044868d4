package cn.norrovia.base.adv;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.JsonFieldUtils;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the ad modules by simple class name and answers the game's ad requests on
 * "/c/showAdvResult".
 */
public class ULAdvManager {
    public static final String SHOW_ADV_RESULT = "/c/showAdvResult";

    /**
     * Keyed by simple class name, filled by NorroViaManager.init.
     */
    public static Map<String, ULAdvBase> advMap = new HashMap<>();

    public enum typeExp {
        inter, interVideo, video, banner, template, splash, embed
    }

    public enum oldTypeExp {
        interstitial, fullscreen, embedded
    }

    public static void sendAdvCallback(JsonValue request, int code, String msg) {
        NorroViaManager.JsonRpcCall(SHOW_ADV_RESULT, buildResult(request, code, msg));
    }

    /**
     * Like the short form, with the advKey and, when not null, the data added.
     */
    public static void sendAdvCallback(JsonObject request, String advKey, int code, String msg, JsonObject data) {
        JsonObject result = buildResult(request, code, msg);
        // Added after the base fields; data is left out when null.
        result.add("advKey", advKey);
        if (data != null) {
            result.add("data", data);
        }
        NorroViaManager.JsonRpcCall(SHOW_ADV_RESULT, result);
    }

    /**
     * {userData, type, code, msg}: userData and type are copied from the request (a missing or
     * non-object request gives no userData and type "").
     */
    private static JsonObject buildResult(JsonValue request, int code, String msg) {
        JsonObject object = JsonFieldUtils.asObject(request, new JsonObject());
        JsonObject result = new JsonObject();
        // userData is copied as it is, whatever its JSON type; a missing one is left out rather
        // than sent as null.
        JsonValue userData = object.get("userData");
        if (userData != null) {
            result.add("userData", userData);
        }
        result.add("type", JsonFieldUtils.getString(object, "type", ""));
        result.add("code", code);
        result.add("msg", msg);
        return result;
    }
}
