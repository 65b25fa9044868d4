/*
 * Robolectric tests of the channel module's login, user info, pay, pending-order, app-store and
 * exit handling, driven by EventCenter events and answered on /c/... result paths.
 * MiCommplatform's static setters choose what each SDK call returns, and its counters record the
 * login and pay calls. setUp resets shared state and builds an activity, and start() initialises
 * NorroViaManager with it. Most steps go through send(), which dispatches and then drains the main
 * looper. login() agrees to privacy first, because a login sent before consent makes no SDK call.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

import java.util.ArrayList;
import java.util.List;

import cn.norrovia.SdkTestSupport;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.events.EventCenter;
import cn.norrovia.utils.KeyValueCache;

import static android.os.Looper.getMainLooper;
import static cn.norrovia.SdkTestSupport.idle;
import static cn.norrovia.SdkTestSupport.listen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ULXiaomiTest {

    private Activity activity;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void start() {
        NorroViaManager.init(activity);
        idle();
    }

    /**
     * Dispatches and then drains the main looper, so handlers and the answers they queue have run
     * before the next line checks them.
     */
    private static void send(String event, String json) {
        EventCenter.getInstance().dispatchEvent(event, Json.parse(json));
        idle();
    }

    /**
     * Collects each event's data for one event name, in dispatch order.
     */
    private static List<Object> events(String name) {
        final List<Object> received = new ArrayList<>();
        EventCenter.getInstance().addEventListener(name, 0, eventData -> received.add(eventData.data));
        return received;
    }

    private void login() {
        NorroVia.setPrivacyAgreed(true);
        send("eventOnUserLogin", "{\"userData\":\"u1\",\"fromGame\":true}");
    }

    @Test
    public void loginAnswersTheGameAndReplaysTheCachedUser() {
        start();
        List<JsonObject> results = listen("/c/userLoginResult");
        List<Object> callbacks = events("eventOnUserLoginCallback");
        login();
        JsonObject loginData = results.get(0).get("loginData").asObject();
        assertEquals(1, results.get(0).getInt("code", 0));
        // loginData carries gameId 1001, the channel and the openId returned by the SDK.
        assertEquals(1001, loginData.getInt("gameId", 0));
        assertEquals("xiaomi", loginData.getString("channel", ""));
        assertEquals(MiCommplatform.STAND_IN_UID, loginData.getString("openId", ""));
        // A second login request is answered from the cached user: it echoes the new userData
        // while the SDK's login count stays at 1.
        send("eventOnUserLogin", "{\"userData\":\"u2\",\"fromGame\":true}");
        assertEquals("u2", results.get(1).getString("userData", ""));
        assertEquals(1, MiCommplatform.loginCalls);
        // One callback event per login request.
        assertEquals(2, callbacks.size());
    }

    @Test
    public void loginWaitsForConsentAndAutoLoginRunsOnSetVersion() {
        start();
        List<Object> callbacks = events("eventOnUserLoginCallback");
        // Before consent, the login request makes no SDK call.
        send("eventOnUserLogin", "{\"userData\":\"u1\",\"fromGame\":true}");
        assertEquals(0, MiCommplatform.loginCalls);
        NorroVia.setPrivacyAgreed(true);
        // After consent, eventSetVersion runs the login by itself, once.
        send("eventSetVersion", "{}");
        assertEquals(1, MiCommplatform.loginCalls);
        assertEquals(1, callbacks.size());
    }

    @Test
    public void cancelledForcedLoginOffersRetryAndExit() {
        // Forced login is switched on in the config's common section before init.
        SdkTestSupport.config(activity).get("common").asObject().set("i_sdk_common_force_login", 1);
        start();
        List<JsonObject> results = listen("/c/userLoginResult");
        List<JsonObject> exits = listen("/c/exitGameResult");
        // -12 makes the SDK login fail, and with forced login a dialog opens.
        MiCommplatform.setLoginResult(-12);
        login();
        // Set before the click, so the retry from the positive button succeeds.
        MiCommplatform.setLoginResult(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, results.get(0).getInt("code", 0));
        MiCommplatform.setLoginResult(-12);
        send("eventOnUserLogin", "{\"force\":true}");
        // The forced login fails again and the negative button is pressed, which exits: the exit
        // answer is code 1 and the activity finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, exits.get(0).getInt("code", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userInfoNeedsALogin() {
        start();
        List<JsonObject> results = listen("/c/getUserInfoMsgResult");
        // Before login, the user-info request is answered with code 0.
        send("eventGetUserInfoMsg", "{\"userData\":\"i1\"}");
        login();
        send("eventGetUserInfoMsg", "{\"userData\":\"i2\"}");
        assertEquals(0, results.get(0).getInt("code", 1));
        assertEquals(1, results.get(1).getInt("code", 0));
        assertEquals("i2", results.get(1).getString("userData", ""));
        // After login, the answer carries the request's userData and the SDK user's nickName.
        assertEquals(MiCommplatform.STAND_IN_NAME, results.get(1).get("userInfo").asObject().getString("nickName", ""));
    }

    @Test
    public void payLogsInFirstThenPaysTheConfiguredCode() {
        start();
        List<JsonObject> results = listen("/c/payResult");
        NorroVia.setPrivacyAgreed(true);
        MiCommplatform.setPayResult(0);
        EventCenter.getInstance().dispatchEvent("eventShowChannelPay", Json.parse("{\"payId\":\"1\",\"userData\":\"p1\"}"));
        // Runs tasks one at a time, at most 20, and stops once the pay call is made, so the cache
        // can be read while the order is open.
        for (int task = 0; task < 20 && MiCommplatform.payCalls == 0; task++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertEquals(1, KeyValueCache.getInstance().getAll(activity, "payCacheInfo").size());
        idle();
        // With no earlier login, paying logs in first, once.
        assertEquals(1, MiCommplatform.loginCalls);
        // payId 1 is sent with the configured product code gold_60.
        assertEquals("gold_60", MiCommplatform.lastBuyInfo.getProductCode());
        assertEquals(1, results.get(0).getInt("code", 0));
        assertEquals("p1", results.get(0).getString("userData", ""));
        // A successful payment removes its cached order.
        assertTrue(KeyValueCache.getInstance().getAll(activity, "payCacheInfo").isEmpty());
    }

    @Test
    public void payResultsMapToTheGamesCodes() {
        start();
        login();
        List<JsonObject> results = listen("/c/payResult");
        List<Object> failures = events("eventOpenXiaomiPayCallBack");
        // Each SDK result is sent for payId 2: -18004 answers code 2, -18003 answers code 0 and
        // also fires the failure callback, and -18006 answers with an in-progress message.
        int[] sdkCodes = {-18004, -18003, -18006};
        for (int sdkCode : sdkCodes) {
            MiCommplatform.setPayResult(sdkCode);
            send("eventOpenXiaomiPay", "{\"payId\":\"2\",\"userData\":\"p\"}");
        }
        // payId 99 is answered with code 0 and never reaches the SDK, as payCalls stays at 3.
        send("eventOpenXiaomiPay", "{\"payId\":\"99\",\"userData\":\"p\"}");
        assertEquals(2, results.get(0).getInt("code", 0));
        assertEquals(0, results.get(1).getInt("code", 1));
        assertEquals(1, failures.size());
        assertEquals("支付中,请耐心等待", results.get(2).getString("msg", ""));
        assertEquals(0, results.get(3).getInt("code", 1));
        assertEquals(3, MiCommplatform.payCalls);
        // only the order still in progress stays for the pending-order check
        assertEquals(1, KeyValueCache.getInstance().getAll(activity, "payCacheInfo").size());
    }

    @Test
    public void secondPayWhilePayingIsTurnedAway() {
        start();
        login();
        MiCommplatform.setPayResult(0);
        // Both dispatches go out before any idle, so the second arrives while the first is paying:
        // only one SDK pay is made and a toast is shown.
        EventCenter.getInstance().dispatchEvent("eventShowChannelPay", Json.parse("{\"payId\":\"1\"}"));
        EventCenter.getInstance().dispatchEvent("eventShowChannelPay", Json.parse("{\"payId\":\"2\"}"));
        idle();
        assertEquals(1, MiCommplatform.payCalls);
        assertTrue(ShadowToast.showedToast("支付中"));
    }

    @Test
    public void pendingOrdersAreConfirmedThenQueried() throws Exception {
        start();
        // A local report server; sdk_host is pointed at its URL so the module's reports go there.
        SdkServer server = new SdkServer(0, "");
        server.start();
        ULConfig.getConfig().set("sdk_host", server.getUrl());
        NorroVia.setPrivacyAgreed(true);
        KeyValueCache cache = KeyValueCache.getInstance();
        cache.putString(activity, "payCacheInfo", "lost", "");
        login();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Logging in drops the entry that holds no order data, without showing a dialog.
        assertTrue(cache.getAll(activity, "payCacheInfo").isEmpty());

        // A cached order o1 with its payId and userData, which the SDK reports as TRADE_SUCCESS.
        cache.putString(activity, "payCacheInfo", "o1", "{\"payId\":\"1\",\"userData\":\"u9\"}");
        MiCommplatform.setOrderStatus("TRADE_SUCCESS");
        List<JsonObject> results = listen("/c/prePayResult");
        send("eventOnUserLogin", "{\"force\":true}");
        // The forced login brings up a dialog; confirming it answers prePayResult with the order's
        // payId and userData and clears the cache.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", results.get(0).getString("payId", ""));
        assertEquals("u9", results.get(0).getString("userData", ""));
        assertTrue(cache.getAll(activity, "payCacheInfo").isEmpty());
        // The report arrives asynchronously, so this waits in real time, up to 100 rounds of 50 ms
        // (5 s).
        for (int i = 0; i < 100 && server.getReports().isEmpty(); i++) Thread.sleep(50);
        server.stop();
        assertEquals(List.of("/sdkserver/report"), server.getRequests());
        // Exactly one report, which names the module and ends with the order id o1.
        assertEquals(Json.array("2", "ULXiaomi", "", "6.0", "success", "1", "", "o1"), server.getReports().get(0));
    }

    @Test
    public void appStoreTriesGameCenterThenMarket() {
        start();
        List<JsonObject> results = listen("/c/openAppStoreResult");
        List<Object> callbacks = events("eventOpenAppStoreCallback");
        // With nothing resolvable, opening the store answers code 0.
        send("eventOpenAppStore", "{}");
        assertEquals(0, results.get(0).getInt("code", 1));

        // Once the market's details intent resolves, the request opens the market page.
        resolvable("market://details?id=cn.norrovia.sdk", "com.xiaomi.market");
        send("eventOpenAppStore", "{}");
        assertEquals("打开应用市场应用详情页", results.get(1).getString("msg", ""));

        // With an id given and the game center also resolvable, the game center page is opened
        // even though the market still resolves.
        resolvable("migamecenter://details?pkgname=com.game", "com.xiaomi.gamecenter");
        send("eventOpenAppStore", "{\"id\":\"com.game\"}");
        assertEquals("打开游戏中心应用详情页", results.get(2).getString("msg", ""));
        assertEquals("com.xiaomi.gamecenter", shadowOf(NorroVia.getApplication()).getNextStartedActivity().getPackage());
        // One callback per request.
        assertEquals(3, callbacks.size());
    }

    private static void resolvable(String uri, String pkg) {
        // Registers a resolver entry for exactly this action, URI and package, so the package
        // manager can resolve the intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Details";
        shadowOf(NorroVia.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void exitDialogAnswerDecidesTheExit() {
        start();
        List<JsonObject> results = listen("/c/exitGameResult");
        // Exit code 0 answers code 0 and keeps the activity running; 10001 answers code 1 with the
        // userData and finishes the activity.
        MiCommplatform.setExitCode(0);
        send("eventExitGame", "{\"userData\":\"e1\"}");
        assertEquals(0, results.get(0).getInt("code", 1));
        assertFalse(activity.isFinishing());
        MiCommplatform.setExitCode(10001);
        send("eventExitGame", "{\"userData\":\"e2\"}");
        assertEquals(1, results.get(1).getInt("code", 0));
        assertEquals("e2", results.get(1).getString("userData", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sdkParamsPublishTheChannelAndMergePayInfo() {
        // payInfo set before init keeps its entries: payId 1 keeps "own", while payId 2 is filled
        // from the config as gold_300.
        NorroViaManager.sdkParams.set("payInfo", Json.parse("{\"1\":{\"payCode\":\"own\"}}"));
        start();
        JsonObject params = NorroViaManager.sdkParams;
        // Init publishes the market and game center package names and the open-app-store and
        // third-party-exit flags.
        assertEquals("com.xiaomi.market", params.getString("app_market", ""));
        assertEquals("com.xiaomi.gamecenter", params.getString("game_center", ""));
        assertTrue(params.getBoolean("isSupportOpenAppStore", false));
        assertTrue(params.getBoolean("isThirdExit", false));
        JsonObject payInfo = params.get("payInfo").asObject();
        assertEquals("own", payInfo.get("1").asObject().getString("payCode", ""));
        assertEquals("gold_300", payInfo.get("2").asObject().getString("payCode", ""));
    }
}
