/*
 * When created, the activity records itself as the static splash, starts the SDK, and builds the
 * ad object named in the splash_adv config by reflection. That object gets registered with its
 * module and is asked to show. finishSplash runs when the config is missing, when any step throws,
 * or when a splash ad's show fails. It clears the static reference, so only its first call acts.
 */
package cn.norrovia.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eclipsesource.json.JsonObject;

import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.utils.JsonFieldUtils;

/**
 * The launcher: starts the SDK, shows the configured splash ad, then opens the game.
 */
public class ULSplashActivity extends Activity {

    private static final String TAG = "ULSplashActivity";

    public static Activity splashActivity = null;

    private static boolean canJump = false;

    public static void setCanJump(boolean jump) {
        canJump = jump;
    }

    public static boolean canJump() {
        return canJump;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashActivity = this;
        NorroViaManager.init(this);
        JsonObject splashConfig = JsonFieldUtils.getObject(ULConfig.getConfig(), "splash_adv", null);
        if (splashConfig == null) {
            finishSplash(true);
            return;
        }
        try {
            String className = JsonFieldUtils.getString(splashConfig, "class", "");
            String id = JsonFieldUtils.getString(splashConfig, "id", "");
            // The named class needs a public constructor that takes one String id. A bad name,
            // another constructor shape, or a type that is not an ad object throws and is caught
            // below.
            ULAdvObjectBase splash = (ULAdvObjectBase) Class.forName(className).getConstructor(String.class).newInstance(id);
            // If no module is registered under that name, get returns null and the call throws;
            // the catch below then closes the splash.
            ULAdvManager.advMap.get(splash.getSdkClassName()).addAdvObject(splash);
            // The splash config itself becomes the show request, so the ad's answers are sent
            // against this object.
            splash.requestShow(splashConfig);
        } catch (Exception e) {
            Logger.error(TAG, "splash failed:" + e);
            finishSplash(true);
        }
    }

    /**
     * Closes the splash once; with jump, opens the configured main_activity first.
     */
    public static void finishSplash(boolean jump) {
        Activity activity = splashActivity;
        if (activity == null) {
            return;
        }
        // Cleared before any other work, so a second call, such as a show failure after a close,
        // returns at once instead of finishing again.
        splashActivity = null;
        String mainActivity = JsonFieldUtils.getString(ULConfig.getConfig(), "main_activity", "");
        // An empty or missing main_activity only finishes the splash. An unknown class name is
        // logged, and the splash still finishes.
        if (jump && !mainActivity.isEmpty()) {
            try {
                activity.startActivity(new Intent(activity, Class.forName(mainActivity)));
            } catch (ClassNotFoundException e) {
                Logger.error(TAG, "main_activity not found:" + mainActivity);
            }
        }
        activity.finish();
    }
}
