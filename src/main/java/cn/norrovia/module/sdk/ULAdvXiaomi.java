/*
 * Starts the Xiaomi mediation SDK for the ad module and connects the module to the event system.
 * initModule registers the show-event types and an init listener, then creates the static tracker.
 * It starts the SDK at once unless ULAdvManager.advMap holds the key ULAdvXToutiao. If that key is
 * present, it starts the SDK only if dispatching the Toutiao-initiated event returns true;
 * otherwise the SDK starts only when eventInitULAdvXiaomi arrives. The SDK reports success or
 * failure through setInitResult.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.Logger;
import cn.norrovia.base.adv.AdvLogReporter;
import cn.norrovia.base.adv.NativeAdvManager;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.EventCenter;
import cn.norrovia.events.EventData;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class ULAdvXiaomi extends ULAdvBase {

    /**
     * 广告tracker
     */
    private static NativeAdvManager tracker;

    /**
     * Gives a printable message for an SDK error; a null error yields a fixed fallback text.
     */
    public static String getErrorMessage(MMAdError pError) {
        return pError != null ? pError.toString() : "未知错误";
    }

    /**
     * Returns null until initModule has run initTracker; each later initModule replaces it with a
     * new manager.
     */
    public static NativeAdvManager getTracker() {
        return tracker;
    }

    private static final String TAG = "ULAdvXiaomi";

    public static final String ADV_NAME = "ULXiaomiAdv";

    public static final String NATIVE_ADV_NAME = "ULXiaomiNativeAdv";

    private void initTracker() {
        tracker = new NativeAdvManager();
    }

    @Override
    public String getPlacementConfig(String channelName) {
        return null;
    }

    @Override
    public void initModule() {
        Logger.info(TAG, "onInitModule!");
        registerEvents();
        initTracker();

        // 广告sdk初始化
        // 存在头条模块时, 需等其初始化完成后再初始化
        if (!ULAdvManager.advMap.keySet().contains("ULAdvXToutiao")) {
            Logger.info(TAG, TAG + "先初始化");
            initSdk();
        } else {
            // If the dispatch returns false, initSdk is not called here, and the SDK starts only
            // through the eventInitULAdvXiaomi listener registered in registerEvents.
            if (EventCenter.getInstance().dispatchEvent("eventULAdvXToutiaoInitiated", null)) {
                Logger.info(TAG, TAG + "后初始化");
                initSdk();
            }
        }
    }


    @Override
    public void registerEvents() {
        // The ten names after the prefix are the type names that MCULAdvXiaomi maps its display
        // labels to.
        registerAdvTypes("eventShowXiaomi", "Inter", "InterVideo", "Video", "Banner", "Template", "TemplateInter", "TemplateBanner", "NativeInter", "NativeBanner", "NativeEmbed");
        // The listener consumes the event and then starts the SDK, which lets another module
        // trigger this initialization after its own.
        EventCenter.getInstance().addEventListener("eventInitULAdvXiaomi", -1, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                event.consume();
                Logger.info(ULAdvXiaomi.TAG, ULAdvXiaomi.TAG + "被通知初始化");
                initSdk();
            }
        });
    }

    @Override
    protected void dispatchCallback(String callback) {
        // Uses the same event name that MCULAdvXiaomi.getCallbackEventName returns.
        EventCenter.getInstance().dispatchEvent("eventShowXiaomiAdvCallBack", callback);
    }

    /**
     * 初始化
     */
    private void initSdk() {
        // A missing app id falls back to "0" and a missing app name to an empty string, so init is
        // still attempted.
        String appid = ULTool.getString(ULConfig.getConfig(), "s_sdk_adv_xiaomi_appid", "0");
        String appname = ULTool.getString(ULConfig.getConfig(), "app_name", "");

        MiMoNewSdk.init(
                ULApplication.getInstance(),
                appid,
                appname,
                new MIMOAdSdkConfig.Builder()
                        .build(),
                new IMediationConfigInitListener() {
                    @Override
                    public void onFailed(int code) {
                        Logger.error(TAG, "onFailed:" + "code=" + code);
                        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "onInitModule", "onFailed:" + "sdk init failed because: " + "code=" + code));
                        // Both outcomes are logged and reported; only setInitResult passes the
                        // result on to the base class.
                        setInitResult(false);
                    }

                    @Override
                    public void onSuccess() {
                        Logger.info(TAG, "onSuccess:" + "sdk init success");
                        setInitResult(true);
                        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "onInitModule", "onSucceed:" + "sdk init success"));
                    }
                }
        );
    }

    @Override
    public void release() {

    }

    @Override
    public JsonObject buildExtras(JsonObject extras) {
        return null;
    }

    @Override
    public String getPlacementKey(String adType) {
        return null;
    }
}
