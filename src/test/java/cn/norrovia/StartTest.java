/*
 * Drives a launch from end to end. The splash activity shows its ad, the close view is clicked and
 * the splash finishes. Then a plain Activity is used as the game, the SDK is initialised, and a
 * login event must produce a successful login result.
 */
package cn.norrovia;

import android.app.Activity;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.EventCenter;
import cn.norrovia.launch.ULSplashActivity;

import static cn.norrovia.SdkTestSupport.idle;
import static cn.norrovia.SdkTestSupport.listen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The README's start command: the app as Android launches it, then the game's first login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchShowsSplashThenGameLogsIn() {
        SdkTestSupport.reset();
        // Listening starts before the splash is built because the show result is sent during
        // setup.
        List<JsonObject> adResults = listen("/c/showAdvResult");
        ActivityController<ULSplashActivity> splash = Robolectric.buildActivity(ULSplashActivity.class).setup();
        idle();
        System.out.println("splash ad: " + adResults);
        assertEquals("show", adResults.get(0).getString("msg", ""));
        splash.get().getWindow().getDecorView().findViewWithTag("ad_close").performClick();
        idle();
        System.out.println("splash ad: " + adResults);
        // The last entry is read because other results may arrive between show and close.
        assertEquals("close", adResults.get(adResults.size() - 1).getString("msg", ""));
        assertTrue(splash.get().isFinishing());

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        NorroViaManager.init(game);
        NorroVia.setPrivacyAgreed(true);
        List<JsonObject> login = listen("/c/userLoginResult");
        // The test expects this event to yield a result with code 1, the same userData, and the
        // channel name inside loginData.
        EventCenter.getInstance().dispatchEvent("eventOnUserLogin", Json.parse("{\"userData\":\"u1\",\"fromGame\":true}"));
        idle();
        System.out.println("/c/userLoginResult: " + login);
        assertEquals(1, login.get(0).getInt("code", 0));
        assertEquals("u1", login.get(0).getString("userData", ""));
        assertEquals("xiaomi", login.get(0).get("loginData").asObject().getString("channel", ""));
    }
}
