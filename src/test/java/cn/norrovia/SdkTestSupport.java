/*
 * Test helpers for the SDK under Robolectric. reset() uses reflection to write start values back
 * into static fields of the SDK, the channel module and its ad classes, and a test calls it first.
 * listen() collects the JSON that an event path receives. idle() runs the queued main-looper tasks
 * so those events arrive before the test reads the list.
 */
package cn.norrovia;

import android.app.Activity;
import android.os.Looper;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.EventCenter;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.module.sdk.ULXiaomi;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps static state between tests: this puts the SDK back to a fresh start.
 */
public final class SdkTestSupport {

    public static void reset() {
        try {
            ((Map<?, ?>) field(EventCenter.class, "listeners").get(EventCenter.getInstance())).clear();
            set(NorroViaManager.class, "initialized", false);
            set(NorroViaManager.class, "activity", null);
            set(NorroViaManager.class, "openId", "");
            ((List<?>) field(NorroViaManager.class, "channelModules").get(null)).clear();
            ((List<?>) field(NorroViaManager.class, "advModules").get(null)).clear();
            NorroViaManager.sdkParams = new JsonObject();
            set(ULConfig.class, "config", null);
            ULAdvManager.advMap.clear();
            ULSplashActivity.splashActivity = null;
            ULSplashActivity.setCanJump(false);
            // Each row holds a field name of the channel module and the value written back;
            // Field.set unboxes the Boolean values for boolean fields.
            Object[][] xiaomi = {{"currentPayInfo", null}, {"userInfo", null}, {"userLoginData", null},
                    {"loginInProgress", false}, {"autoLoginEnabled", true}, {"fromGameLogin", false},
                    {"userId", ""}, {"payPendingLogin", false}, {"payShowUI", false}};
            for (Object[] entry : xiaomi) {
                set(ULXiaomi.class, (String) entry[0], entry[1]);
            }
            MiCommplatform.reset();
            // the ad overlays are static and stay on the activity they were first added to
            String[][] adViews = {{"Banner", "bannerContainer"}, {"Template", "containerLayout"},
                    {"TemplateInter", "adContainer"}, {"TemplateBanner", "rootLayout"}};
            // The first column of each row is appended to the ad class name prefix, and the named
            // static view field is set to null.
            for (String[] entry : adViews) {
                set(Class.forName("cn.norrovia.module.sdk.ULAdvXiaomi" + entry[0]), entry[1], null);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field shows up as an immediate test failure instead of leaving
            // stale state behind.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loads the config and applies the changes a test needs before the SDK starts.
     */
    public static JsonObject config(Activity activity) {
        ULConfig.load(activity);
        return ULConfig.getConfig();
    }

    /**
     * Collects what the SDK sends to the game on path.
     */
    public static List<JsonObject> listen(String path) {
        final List<JsonObject> received = new ArrayList<>();
        // The data of each event must be a JSON object; anything else throws inside the listener.
        EventCenter.getInstance().addEventListener(path, 0, eventData -> received.add(((JsonValue) eventData.data).asObject()));
        return received;
    }

    public static void idle() {
        // Runs the tasks due now on the main looper; delayed tasks stay queued because the clock
        // is not advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        // The null receiver works only for static fields, and Field.set still rejects static final
        // fields after setAccessible.
        field(type, name).set(null, value);
    }
}
