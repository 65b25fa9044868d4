/*
 * Robolectric tests that start ULSplashActivity with a splash_adv config naming one of two splash
 * ad classes, then check the answers on /c/showAdvResult, the views drawn and when the activity
 * finishes. Each scenario goes through create(), which resets the shared SDK state and config
 * before building the activity, so one test can relaunch several times. launch() then drives the
 * lifecycle to visible and drains the main looper. Timings are checked by moving the paused
 * main-looper clock forward with idleFor. silenceSdk drops the SDK's show answer so the splash's
 * own timeouts can be watched, and the native-splash timeout is waited for with real sleeps
 * between idles.
 */
package cn.norrovia.launch;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import cn.norrovia.SdkTestSupport;
import cn.norrovia.base.ULConfig;

import static cn.norrovia.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher with each Xiaomi splash kind, started as Android starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ULSplashActivityTest {
    /**
     * Class names written into splash_adv's "class" field; they choose which splash kind the
     * launcher builds.
     */
    private static final String SPLASH = "cn.norrovia.module.sdk.ULAdvXiaomiSplash";
    private static final String NATIVE = "cn.norrovia.module.sdk.ULAdvXiaomiNativeSplash";

    /**
     * Answers captured on /c/showAdvResult; the list is replaced on every create(), so answers
     * from an earlier launch never reach a later assertion.
     */
    private List<JsonObject> results;
    /**
     * The activity from the most recent create(); every view helper searches it.
     */
    private ULSplashActivity activity;

    /**
     * Creates the splash with this ad; the SDK's answers wait on the main looper.
     */
    private ActivityController<ULSplashActivity> create(String adClass, String id, String key, String value) {
        // Shared SDK state is reset before the config is rebuilt, so each launch within one test
        // starts from the same point.
        SdkTestSupport.reset();
        ULConfig.load(RuntimeEnvironment.getApplication());
        // JsonObject.set returns the same object, so the extra key/value lands at the config's top
        // level beside splash_adv, for example main_activity or screen_orientation.
        ULConfig.getConfig().set("splash_adv", new JsonObject().set("class", adClass).set("id", id)).set(key, value);
        // The listener is registered before the activity is built, so answers queued during
        // onCreate are still captured.
        results = SdkTestSupport.listen("/c/showAdvResult");
        // Only onCreate runs here; the SDK's answers stay queued on the paused main looper until
        // something idles it or runs its tasks.
        ActivityController<ULSplashActivity> controller = Robolectric.buildActivity(ULSplashActivity.class).create();
        activity = controller.get();
        return controller;
    }

    private void launch(String adClass, String id, String key, String value) {
        create(adClass, id, key, value).start().resume().visible();
        idle();
    }

    /**
     * Throws if nothing has been answered yet, so it is only used after a step that must answer.
     */
    private JsonObject last() {
        return results.get(results.size() - 1);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due, which is how
     * the 3000, 5000 and 200 ms timings are hit exactly.
     */
    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(String name) {
        // Looks the id up by resource name at run time, so the native layout's ids can be reached
        // by string.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    /**
     * Runs the ad SDK's init answer (which starts the show), then drops the SDK's show answer.
     */
    private static void silenceSdk() throws Exception {
        // Runs the first queued task, which is the SDK's init answer; that answer posts the show
        // answer, which must then be at the head of the queue.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Reads the head of the main MessageQueue through the private field mMessages by
        // reflection.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        head.setAccessible(true);
        Message answer = (Message) head.get(Looper.getMainLooper().getQueue());
        // Removing that message's Runnable from its handler means the show answer never runs, so
        // only the splash's own timeout can end it.
        answer.getTarget().removeCallbacks(answer.getCallback());
    }

    @Test
    public void splashShowsAndSkipOpensTheGame() {
        launch(SPLASH, "s1", "main_activity", "android.app.Activity");
        View ad = activity.getWindow().getDecorView().findViewWithTag("ad_view");
        assertTrue(ad.isShown());
        assertEquals("show", last().getString("msg", ""));
        ad.findViewWithTag("ad_close").performClick();
        assertEquals("close", last().getString("msg", ""));
        assertTrue(activity.isFinishing());
        // With main_activity set, skipping finishes the splash and starts that class next.
        assertEquals("android.app.Activity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dismissClosesTheSplashOnlyWhenNoClickClearedCanJump() {
        launch(SPLASH, "s1", "main_activity", "");
        // 3000 ms of idle lets the ad dismiss itself; the dismiss answers close and finishes the
        // splash.
        idleFor(3000);
        assertEquals("close", last().getString("msg", ""));
        assertTrue(activity.isFinishing());

        launch(SPLASH, "s1", "main_activity", "");
        // Clicking the ad clears canJump, so the later dismiss still answers close but leaves the
        // activity running.
        activity.getWindow().getDecorView().findViewWithTag("ad_view").performClick();
        assertEquals("click", last().getString("msg", ""));
        assertFalse(ULSplashActivity.canJump());
        idleFor(3000);
        assertEquals("close", last().getString("msg", ""));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void splashFailuresCloseTheSplash() throws Exception {
        // An empty ad id fails at once: code 0 is answered, nothing is added to the content view
        // and the splash finishes.
        launch(SPLASH, "", "main_activity", "");
        assertEquals(0, last().getInt("code", -1));
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertTrue(activity.isFinishing());

        create(SPLASH, "s1", "main_activity", "");
        silenceSdk();
        // With the show answer dropped, the splash waits 5000 ms: it is still running after 4900
        // ms and finishing at exactly 5000 ms.
        idleFor(4900);
        assertFalse(activity.isFinishing());
        idleFor(100);
        assertTrue(activity.isFinishing());

        create(SPLASH, "s1", "main_activity", "");
        // Releasing the splash before the looper runs answers code 0, and idling afterwards adds
        // nothing more, so exactly one answer is recorded.
        ULSplashActivity.finishSplash(false);
        idle();
        assertEquals(0, last().getInt("code", -1));
        assertEquals(1, results.size());
    }

    @Test
    public void nativeSplashFillsTheLandscapeLayoutAndCountsDown() {
        launch(NATIVE, "n1", "screen_orientation", "landscape");
        assertEquals("AD n1", text("ul_native_title"));
        assertEquals("Description of AD n1", text("ul_native_desc"));
        assertTrue(view("ul_native_logo_image").isShown());
        // Landscape gives the logo's parent LinearLayout a horizontal orientation; portrait gives
        // a vertical one, as the next test checks.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) view("ul_native_logo_image").getParent()).getOrientation());
        // The first answer carries the native ad data and comes before the show answer.
        assertEquals("AD n1", results.get(0).get("data").asObject().getString("title", ""));
        assertEquals("show", last().getString("msg", ""));
        // The countdown text starts at 5s and drops by one for each 1000 ms; after five steps it
        // reads 0s and the splash finishes.
        for (int second = 5; second > 0; second--) {
            assertEquals(second + "s", text("ul_native_time_text"));
            assertFalse(activity.isFinishing());
            idleFor(1000);
        }
        assertEquals("0s", text("ul_native_time_text"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativeSplashClickAnswersAndSkipClosesAfter200ms() {
        launch(NATIVE, "n1", "screen_orientation", "portrait");
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) view("ul_native_logo_image").getParent()).getOrientation());
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals("点击成功", results.get(results.size() - 2).getString("msg", ""));
        assertEquals("click", last().getString("msg", ""));
        assertEquals("AD n1", last().get("data").asObject().getString("title", ""));
        // Skip closes after a 200 ms delay: the activity is still running after 150 ms and
        // finishing after 200 ms.
        view("ul_native_skip_text").performClick();
        idleFor(150);
        assertFalse(activity.isFinishing());
        idleFor(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativeSplashFailuresCloseTheSplash() throws Exception {
        launch(NATIVE, "", "screen_orientation", "portrait");
        assertEquals(0, last().getInt("code", -1));
        assertTrue(activity.isFinishing());

        create(NATIVE, "n1", "screen_orientation", "portrait");
        silenceSdk();
        // Sleeps in real time, 50 ms per round for up to 200 rounds (10 s), idling after each
        // sleep so that whatever the timeout posted can run.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals("request time is too lang", last().getString("msg", ""));

        // the splash is released before the ad loads: the timeout still answers
        create(NATIVE, "n1", "screen_orientation", "portrait");
        // Only the init answer runs before the splash is released.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ULSplashActivity.finishSplash(false);
        idle();
        // Waits the same way until the first answer arrives; exactly one answer, the timeout's, is
        // expected.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, results.size());
        assertEquals("request time is too lang", last().getString("msg", ""));
    }
}
