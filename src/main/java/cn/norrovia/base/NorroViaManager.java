package cn.norrovia.base;

import android.app.Activity;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.EventCenter;
import cn.norrovia.module.modulecheck.MCULAdvBase;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.JsonFieldUtils;
import cn.norrovia.utils.ULTool;

/**
 * Starts the SDK: loads the config and creates the modules it names. SDK results reach the game
 * as EventCenter events named by their path.
 */
public class NorroViaManager {

    private static final String TAG = "NorroViaManager";
    private static final String MODULE_CHECK_PACKAGE = "cn.norrovia.module.modulecheck.MC";

    /**
     * Parameters the channel modules publish to the game.
     */
    public static JsonObject sdkParams = new JsonObject();

    public static JsonObject sdkConfig = null;

    private static Activity activity = null;
    private static String openId = "";
    private static boolean initialized = false;
    private static final List<ULModuleBaseSdk> channelModules = new ArrayList<>();
    private static final List<ULAdvBase> advModules = new ArrayList<>();

    /**
     * The first call starts the SDK; later calls only make the given activity the current one.
     */
    public static void init(Activity currentActivity) {
        // Set before the initialized check, so a later call replaces the current activity without
        // starting the SDK again.
        activity = currentActivity;
        if (initialized) {
            return;
        }
        // Marked before any module starts, so a call to init from inside a module returns at once.
        initialized = true;
        ULConfig.load(currentActivity);
        sdkConfig = ULConfig.getConfig();
        ULAccountTask.init();
        JsonArray modules = JsonFieldUtils.getArray(sdkConfig, "modules", new JsonArray());
        for (JsonValue module : modules) {
            String className = JsonFieldUtils.asString(module, "");
            try {
                // Each entry needs a public no-argument constructor. An empty or unknown name
                // fails here and is logged, and a class of neither base type is ignored.
                Object instance = Class.forName(className).newInstance();
                if (instance instanceof ULModuleBaseSdk) {
                    ULModuleBaseSdk sdk = (ULModuleBaseSdk) instance;
                    sdk.commonConfig = JsonFieldUtils.getObject(sdkConfig, "common", new JsonObject());
                    sdk.channelConfig = JsonFieldUtils.getObject(sdkConfig, "channel", new JsonObject());
                    // Listed before initModule, so onDestroy still disposes a module whose init
                    // threw.
                    channelModules.add(sdk);
                    sdk.initModule();
                } else if (instance instanceof ULAdvBase) {
                    ULAdvBase adv = (ULAdvBase) instance;
                    // Kept under its simple class name; a later module with the same simple name
                    // replaces it.
                    ULAdvManager.advMap.put(adv.getClass().getSimpleName(), adv);
                    advModules.add(adv);
                    adv.initModule();
                }
            } catch (Exception e) {
                // One failing module does not stop the rest. Errors, such as a missing class
                // dependency, are not caught here.
                Logger.error(TAG, "init module " + className + " failed:" + e);
            }
        }
        if (ULTool.getConfigInt("module_check", 0) == 1) {
            for (ULAdvBase adv : advModules) {
                try {
                    // The check class is the module's simple name behind the MC prefix, e.g.
                    // ULAdvXiaomi gives MCULAdvXiaomi in that package.
                    MCULAdvBase check = (MCULAdvBase) Class.forName(MODULE_CHECK_PACKAGE + adv.getClass().getSimpleName()).newInstance();
                    check.start(currentActivity);
                } catch (Exception e) {
                    Logger.error(TAG, "module check of " + adv.getClass().getSimpleName() + " failed:" + e);
                }
            }
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    public static String getOpenId() {
        return openId;
    }

    public static void setOpenId(String id) {
        openId = id;
    }

    /**
     * Sends an SDK result to the game: the path is the name of the event it listens on.
     */
    public static void JsonRpcCall(String path, JsonValue data) {
        Logger.info(TAG, "JsonRpcCall:" + path + ":" + data);
        EventCenter.getInstance().dispatchEvent(path, data);
    }

    /**
     * Called when the game's activity ends: releases the ads and disposes the channel modules.
     */
    public static void onDestroy() {
        // Ads are destroyed before the channel modules are disposed.
        for (ULAdvBase adv : advModules) {
            adv.destroy();
        }
        for (ULModuleBaseSdk sdk : channelModules) {
            sdk.onDisposeModule();
        }
    }
}
