/*
 * Robolectric tests of the ad module driven through EventCenter. Each request is a JSON
 * eventShowXiaomi, answers are collected from ULAdvManager.SHOW_ADV_RESULT, and status text comes
 * from eventShowXiaomiAdvCallBack. setUp resets the shared SDK state and builds a fresh activity,
 * and start() then initialises NorroViaManager with it and drains the main looper. After that, a
 * placement's first show creates and loads its object and answers 0:null, and the next show draws
 * it. Tests read the drawn ad back through its tags and layout rules, and move the looper clock
 * forward to cover retries, auto-closing and refresh timers.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import cn.norrovia.SdkTestSupport;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.EventCenter;
import cn.norrovia.utils.ULTool;

import static android.os.Looper.getMainLooper;
import static cn.norrovia.SdkTestSupport.idle;
import static cn.norrovia.SdkTestSupport.listen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Xiaomi ad module as the game drives it: eventShowXiaomi in, /c/showAdvResult out, the ad
 * SDK stand-in drawing a placeholder tagged "ad_view" with a "ad_close" word.
 */
@RunWith(RobolectricTestRunner.class)
public class ULAdvXiaomiTest {
    /**
     * The answers() form of the code-0 answer for a request whose placement id is empty.
     */
    private static final String EMPTY_ID_ERROR = "0:code=-1;msg=placement id is empty";

    private Activity activity;
    private List<JsonObject> results;
    /**
     * Data of every callback event, in order; it is a field because tests clear it between rounds.
     */
    private final List<Object> callbacks = new ArrayList<>();

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        results = listen(ULAdvManager.SHOW_ADV_RESULT);
        EventCenter.getInstance().addEventListener("eventShowXiaomiAdvCallBack", 0, eventData -> callbacks.add(eventData.data));
    }

    private void start() {
        NorroViaManager.init(activity);
        idle();
    }

    /**
     * Single quotes in the test strings become double quotes so the JSON needs no escapes; nothing
     * is idled here, so the queued work stays pending.
     */
    private static void dispatch(String json) {
        EventCenter.getInstance().dispatchEvent("eventShowXiaomi", Json.parse(json.replace('\'', '"')));
    }

    private static void show(String json) {
        dispatch(json);
        idle();
    }

    /**
     * The first show of a placement creates it and finds nothing loaded; the second shows.
     */
    private static void showLoaded(String json) {
        show(json);
        show(json);
    }

    /**
     * "code:msg" of each answer so far.
     */
    private String answers() {
        List<String> list = new ArrayList<>();
        for (JsonObject result : results) {
            JsonValue msg = result.get("msg");
            // A missing code prints as -1, and a msg that is not a JSON string prints in its JSON
            // form, so a JSON null shows as "null", as in 0:null.
            list.add(result.getInt("code", -1) + ":" + (msg.isString() ? msg.asString() : msg));
        }
        return list.toString();
    }

    private JsonObject last() {
        return results.get(results.size() - 1);
    }

    private View adView() {
        // Searches the whole window, so it finds the ad in whatever container holds it; null means
        // no ad is drawn.
        return activity.getWindow().getDecorView().findViewWithTag("ad_view");
    }

    private void closeAd() {
        adView().findViewWithTag("ad_close").performClick();
        idle();
    }

    private static int[] rules(View view) {
        // Non-zero entries mark the verbs set on the view, indexed by RelativeLayout constants
        // such as ALIGN_PARENT_BOTTOM.
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
    }

    private static void idleFor(Duration duration) {
        shadowOf(getMainLooper()).idleFor(duration);
    }

    @Test
    public void objectsMadeBeforeInitAreInitialisedAndLoadWhenItSucceeds() {
        // The looper is not idled after init, so the Inter placement and the first default request
        // arrive while init is still pending.
        NorroViaManager.init(activity);
        dispatch("{'type':'Inter','id':'p1'}");
        dispatch("{'type':'default'}");
        idle();
        dispatch("{'type':'default'}");
        dispatch("{'type':'Inter','id':'p1'}");
        // A default request reports the current init state on the callback event: pending before
        // the idle, success after it.
        assertEquals("[ULAdvXiaomi初始化中, ULAdvXiaomi初始化成功]", callbacks.toString());
        // The Inter object made before init was loaded once init succeeded, so its second request
        // shows.
        assertEquals("[0:null, 1:show]", answers());
        assertNotNull(adView());
    }

    @Test
    public void refusedInitLoadsNothingAndFailsEveryShow() {
        // An appid of "0" makes init fail.
        SdkTestSupport.config(activity).set("s_sdk_adv_xiaomi_appid", "0");
        NorroViaManager.init(activity);
        // an empty id would report its load error on the callback event if it loaded
        dispatch("{'type':'Inter','id':''}");
        idle();
        show("{'type':'Banner','id':'b1'}");
        show("{'type':'Splash','id':'s1'}");
        show("{'type':'default'}");
        // The Splash request gets its own unsupported-type message rather than sdk init failed.
        assertEquals("[0:sdk init failed, 0:sdk init failed, 0:不支持的广告类型:Splash]", answers());
        // Only the init failure reaches the callback event, so no load error was reported.
        assertEquals("[ULAdvXiaomi初始化失败]", callbacks.toString());
    }

    @Test
    public void withToutiaoInitWaitsForItsNotice() {
        // An entry under "ULAdvXToutiao" in advMap makes init wait for the eventInitULAdvXiaomi
        // notice, so the first default request reports that init is still pending.
        ULAdvManager.advMap.put("ULAdvXToutiao", new ULAdvXiaomi());
        start();
        show("{'type':'default'}");
        EventCenter.getInstance().dispatchEvent("eventInitULAdvXiaomi", null);
        idle();
        show("{'type':'default'}");
        assertEquals("[ULAdvXiaomi初始化中, ULAdvXiaomi初始化成功]", callbacks.toString());
    }

    private void interstitialShowsClicksClosesAndReloads(String type) {
        start();
        String request = "{'type':'" + type + "','id':'p1','userData':'u1'}";
        // The first request answers 0:null and the second shows; click and close each answer, and
        // the close removes the ad and reloads it, so the next request shows at once.
        showLoaded(request);
        adView().performClick();
        closeAd();
        assertNull(adView());
        show(request);
        assertEquals("[0:null, 1:show, 1:click, 1:close, 1:show]", answers());
        // Answers echo the request's userData and type.
        assertEquals("u1", last().getString("userData", ""));
        assertEquals(type, last().getString("type", ""));
    }

    @Test
    public void inter() {
        interstitialShowsClicksClosesAndReloads("Inter");
    }

    @Test
    public void interVideo() {
        interstitialShowsClicksClosesAndReloads("InterVideo");
    }

    @Test
    public void templateInter() {
        interstitialShowsClicksClosesAndReloads("TemplateInter");
    }

    @Test
    public void loadErrorsRetryABoundedNumberOfTimesAndAnswerTheNextShow() {
        start();
        for (String type : new String[]{"Inter", "InterVideo", "TemplateInter"}) {
            // Both lists are cleared for each type, so each round counts only its own answers and
            // callbacks.
            results.clear();
            callbacks.clear();
            show("{'type':'" + type + "','id':''}");
            idleFor(Duration.ofMinutes(2));
            // two loads (the object's first and the failed show's), three retries between them
            assertEquals(type, 5, callbacks.size());
            // After two more minutes and another show the count reaches only 6, so the retries had
            // stopped after the first burst.
            idleFor(Duration.ofMinutes(2));
            show("{'type':'" + type + "','id':''}");
            // The stored load error answers the second show, after the first show's 0:null.
            assertEquals(type, "[0:null, " + EMPTY_ID_ERROR + "]", answers());
            assertEquals(type, 6, callbacks.size());
        }
    }

    @Test
    public void videoLoadsOnEachShowAndClosesOncePerShow() {
        start();
        // Video needs no earlier request: each show loads and plays, answering start, show,
        // complete, reward and close.
        show("{'type':'Video','id':'v1'}");
        View close = adView().findViewWithTag("ad_close");
        close.performClick();
        // A second click on the same close word adds no further close.
        close.performClick();
        show("{'type':'Video','id':'v1'}");
        closeAd();
        idleFor(Duration.ofSeconds(3));
        String answers = answers();
        assertTrue(answers, answers.startsWith("[1:start, 1:show, 1:complete, 1:reward, 1:close, "));
        assertTrue(answers, answers.endsWith(", 1:start, 1:show, 1:complete, 1:reward, 1:close]"));
        // Counts the occurrences of close: two closes split the text into three pieces, which
        // gives 2.
        assertEquals(answers, 2, answers.split("close").length - 1);

        results.clear();
        // Two empty-id video requests, the second sent before the first is processed; each answers
        // start and then the empty-id error, and the loading toast never appears.
        dispatch("{'type':'Video','id':''}");
        show("{'type':'Video','id':''}");
        idleFor(Duration.ofSeconds(3));
        assertEquals("[1:start, 1:start, " + EMPTY_ID_ERROR + ", " + EMPTY_ID_ERROR + "]", answers());
        assertFalse(ShadowToast.showedToast("广告加载中，请稍候"));
    }

    @Test
    public void bannerShowsAtTheBottomAndCloseAnswersAndReloads() {
        start();
        showLoaded("{'type':'Banner','id':'b1'}");
        // The banner's container is aligned to the bottom of its parent.
        assertTrue(rules((View) adView().getParent())[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
        // action close removes the banner, and the last answer carries the request's userData; the
        // next request then shows straight away.
        show("{'type':'Banner','id':'b1','action':'close','userData':'c1'}");
        assertNull(adView());
        assertEquals("c1", last().getString("userData", ""));
        show("{'type':'Banner','id':'b1'}");
        assertEquals("[0:null, 1:show, 1:close, 1:关闭广告, 1:show]", answers());
    }

    @Test
    public void templateTakesItsStyleOrTheStarEntry() {
        // t1 has its own style; t2 has none and falls back to the '*' entry.
        SdkTestSupport.config(activity).set("o_sdk_adv_xiaomi_template_style_setting", Json.parse(("{'t1':{'width':0.5,"
                + "'height':0.25,'gx':1,'gy':3,'x':0.1,'y':-0.1,'bg':1},'*':{'width':2,'height':0,'gx':7}}").replace('\'', '"')));
        start();
        int width = ULTool.getScreenWidth(activity);
        int height = ULTool.getScreenHeight(activity);
        showLoaded("{'type':'Template','id':'t1'}");
        View box = (View) adView().getParent();
        View overlay = (View) box.getParent();
        // Fractions scale the screen size with an int cast: on a 1000 by 2000 screen, t1 would be
        // 500 by 500 and shifted 100 across and -200 down.
        assertEquals(width / 2, box.getLayoutParams().width);
        assertEquals((int) (height * 0.25), box.getLayoutParams().height);
        // gx 1 and gy 3 place the box at the left and bottom.
        assertTrue(rules(box)[RelativeLayout.ALIGN_PARENT_LEFT] != 0 && rules(box)[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
        assertEquals((int) (width * 0.1), box.getTranslationX(), 0);
        assertEquals((int) (height * -0.1), box.getTranslationY(), 0);
        // bg 1 gives the overlay a translucent black background, which goes back to transparent
        // when the ad closes.
        assertEquals(0x66000000, ((ColorDrawable) overlay.getBackground()).getColor());
        closeAd();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) overlay.getBackground()).getColor());

        showLoaded("{'type':'Template','id':'t2'}");
        box = (View) adView().getParent();
        // The '*' width of 2 ends as four fifths of the screen width (800 on a 1000-wide screen);
        // height 0 becomes WRAP_CONTENT and gx 7 centres the box horizontally.
        assertEquals(width * 4 / 5, box.getLayoutParams().width);
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, box.getLayoutParams().height);
        assertTrue(rules(box)[RelativeLayout.CENTER_HORIZONTAL] != 0);
        // '*' has no bg, so the overlay stays transparent.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) overlay.getBackground()).getColor());
        assertEquals("[0:null, 1:show, 1:close, 0:null, 1:show]", answers());
    }

    @Test
    public void overlaysMadeOnAnEarlierActivityAreNotReused() {
        start();
        String[] types = {"Banner", "Template", "TemplateInter", "TemplateBanner"};
        for (String type : types) {
            showLoaded("{'type':'" + type + "','id':'a1'}");
        }
        // A second activity gets its own init; its placements must draw into this window, which is
        // the one adView searches.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NorroViaManager.init(activity);
        for (String type : types) {
            showLoaded("{'type':'" + type + "','id':'a2'}");
            assertNotNull(type, adView());
            closeAd();
        }
    }

    /**
     * Reads the private refreshTask field by reflection; null means no refresh is scheduled.
     */
    private static TimerTask refreshTask(ULAdvXiaomiTemplateBanner banner) throws ReflectiveOperationException {
        Field field = ULAdvXiaomiTemplateBanner.class.getDeclaredField("refreshTask");
        field.setAccessible(true);
        return (TimerTask) field.get(banner);
    }

    @Test
    public void templateBannerServesAnEarlyShowRefreshesFromFifteenSecondsAndCloses() throws Exception {
        SdkTestSupport.config(activity).set("o_sdk_adv_xiaomi_template_style_setting",
                Json.parse("{'tb1':{'height':0.5,'refresh':14},'b*':{'refresh':15}}".replace('\'', '"')));
        start();
        // Both objects are added straight to the module's list before any request, so tb1's first
        // request is served without a second request.
        ULAdvXiaomiTemplateBanner own = new ULAdvXiaomiTemplateBanner("tb1");
        ULAdvXiaomiTemplateBanner star = new ULAdvXiaomiTemplateBanner("tb2");
        ULAdvManager.advMap.get("ULAdvXiaomi").addAdvObject(own);
        ULAdvManager.advMap.get("ULAdvXiaomi").addAdvObject(star);
        // The ad appears only once the looper has run.
        dispatch("{'type':'TemplateBanner','id':'tb1'}");
        assertNull(adView());
        idle();
        assertEquals(ULTool.getScreenHeight(activity) / 2, ((View) adView().getParent()).getLayoutParams().height);
        // tb1's refresh of 14 schedules no refresh task.
        assertNull(refreshTask(own));
        show("{'type':'TemplateBanner','id':'tb1','action':'close'}");
        assertNull(adView());
        assertEquals("[0:null, 1:show, 1:close, 1:关闭广告]", answers());

        // With no entry of its own, tb2 takes refresh 15 from 'b*'; its task is due between 14 and
        // 15 seconds from now, and the gap covers the time already spent.
        show("{'type':'TemplateBanner','id':'tb2'}");
        long delay = refreshTask(star).scheduledExecutionTime() - System.currentTimeMillis();
        assertTrue(String.valueOf(delay), delay > 14000 && delay <= 15000);
        show("{'type':'TemplateBanner','id':'tb2','action':'close'}");
        // A false from cancel() means the task can no longer run, so the close stopped the
        // refresh.
        assertFalse(refreshTask(star).cancel());
    }

    private void nativeAnswersItsDataThenClickAndCloseOnce(String type) {
        start();
        String ad = "{'type':'" + type + "','id':'n1','advId':'a1'";
        // A native request answers with a success message and its ad data: title, description, an
        // asset URL, a target title and an empty source.
        show(ad + ",'tag':'t1','userData':'u1'}");
        assertEquals("加载原生广告数据成功", last().getString("msg", ""));
        assertEquals("{\"title\":\"AD n1\",\"desc\":\"Description of AD n1\",\"url\":\"file:///android_asset/ad/n1.png\","
                + "\"targetTitle\":\"查看广告\",\"adSource\":\"\"}", last().get("data").toString());
        results.clear();
        // Repeated click and close requests each answer only once, and the click answer carries
        // the ad data again.
        show(ad + ",'action':'click'}");
        show(ad + ",'action':'click'}");
        show(ad + ",'action':'close'}");
        show(ad + ",'action':'close'}");
        assertEquals("[1:click, 1:close]", answers());
        assertEquals("AD n1", results.get(0).get("data").asObject().getString("title", ""));
    }

    @Test
    public void nativeInter() {
        nativeAnswersItsDataThenClickAndCloseOnce("NativeInter");
    }

    @Test
    public void nativeBanner() {
        nativeAnswersItsDataThenClickAndCloseOnce("NativeBanner");
    }

    @Test
    public void nativeEmbed() {
        nativeAnswersItsDataThenClickAndCloseOnce("NativeEmbed");
    }

    @Test
    public void nativeModuleCheckGetsTheDataAndLoadErrorsFailTheShow() {
        start();
        // With isModuleCheck set, the data goes only to the callback event and nothing is answered
        // on SHOW_ADV_RESULT.
        show("{'type':'NativeInter','id':'n1','advId':'a1','isModuleCheck':true}");
        assertEquals(0, results.size());
        assertTrue(callbacks.toString(), callbacks.get(callbacks.size() - 1).toString().contains("\"title\":\"AD n1\""));
        show("{'type':'NativeInter','id':'','advId':'a2'}");
        // An empty id fails that show with the load error.
        assertEquals("[" + EMPTY_ID_ERROR + "]", answers());
    }

    @Test
    public void onDestroyDestroysEveryLoadedAd() {
        start();
        // Each of the five types answers twice through showLoaded, and the TemplateBanner request
        // answers twice more: 5 × 2 + 2 = 12.
        for (String type : new String[]{"Inter", "InterVideo", "TemplateInter", "Banner", "Template"}) {
            showLoaded("{'type':'" + type + "','id':'d1'}");
        }
        show("{'type':'TemplateBanner','id':'d1'}");
        assertEquals(12, results.size());
        assertNotNull(adView());
        // onDestroy removes the drawn ad from the window.
        NorroViaManager.onDestroy();
        assertNull(adView());
    }
}
