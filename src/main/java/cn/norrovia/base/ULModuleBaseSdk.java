/*
 * Sets the contract a channel module implements and the shared flow around it. NorroViaManager
 * fills commonConfig and channelConfig, then initModule runs the module's own setup, publishes its
 * parameters into NorroViaManager.sdkParams and subscribes to the app-store and exit events. pay()
 * turns a payId into a configured pay point and hands it to startPay. The module answers through
 * notifyPayResult or notifyOrderPayResult, which map the state to a code and dispatch
 * /c/payResult. An exit request goes to the module's postToMainThread or is confirmed at once.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.text.TextUtils;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.UUID;

import cn.norrovia.events.EventCenter;
import cn.norrovia.events.EventData;
import cn.norrovia.utils.DialogUtil;
import cn.norrovia.utils.JsonFieldUtils;
import cn.norrovia.utils.ULTool;

/**
 * Base of a channel module (login, pay, exit, app store): the shared pay and exit answers to the
 * game, and the events every channel handles.
 */
public abstract class ULModuleBaseSdk {

    private static final String TAG = "ULModuleBaseSdk";

    public enum exitState {exitConfirm, exitCancel}

    public enum payState {paySuccess, payFailed, payCancel}

    public enum sortLoopLevel {}

    /**
     * One pay request: the configured pay point and the game's own pay data.
     */
    public static class PayParams {
        /**
         * The pay point's code from the pay-info config, passed on to the channel's startPay.
         */
        private final String payCode;
        private final String orderId;
        private final JsonValue payData;

        public PayParams(String payCode, String orderId, JsonValue payData) {
            this.payCode = payCode;
            this.orderId = orderId;
            this.payData = payData;
        }

        public String getPayCode() {
            return payCode;
        }

        public String getOrderId() {
            return orderId;
        }

        public JsonValue getPayData() {
            return payData;
        }
    }

    /**
     * Merges a module's config sections into the SDK config, where the ULTool.getConfig* reads
     * find them.
     */
    public static class ModuleConfig {
        public static void applyCommonConfig(JsonObject commonConfig) {
            // Needs ULConfig.load to have run, since getConfig returns null before it; both
            // methods merge into that same object.
            ULTool.mergeJson(ULConfig.getConfig(), commonConfig, true);
        }

        public static void applyChannelConfig(JsonObject channelConfig) {
            ULTool.mergeJson(ULConfig.getConfig(), channelConfig, true);
        }
    }

    /**
     * Set by NorroViaManager.init from the config's common and channel sections before initModule
     * is called.
     */
    public JsonObject commonConfig;

    public JsonObject channelConfig;

    public abstract void onExitState(exitState state);

    protected abstract void startPay(PayParams payParams, boolean bShowUI);

    public abstract void onPayStateChanged(payState state);

    protected abstract void openAppStore(JsonValue params);

    public abstract JsonObject buildSdkParams(JsonObject sdkParams);

    public abstract String getProductName(String productId);

    public abstract sortLoopLevel getSortLoopLevel();

    public abstract void postToMainThread(JsonValue jsonValue);

    public abstract void onEventReceived(JsonValue jsonValue);

    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract String getChannelName(String channel);

    public abstract String getPayInfoKey();

    public void initModule() {
        // Runs before buildSdkParams and before the listeners are added, so no event reaches the
        // module before its own setup.
        onInitModule();
        buildSdkParams(NorroViaManager.sdkParams);
        EventCenter.getInstance().addEventListener("eventOpenAppStore", -1, new EventData.EventListener() {
            @Override
            public void onEvent(EventData eventData) {
                eventData.consume();
                openAppStore((JsonValue) eventData.data);
            }
        });
        EventCenter.getInstance().addEventListener("eventExitGame", -1, new EventData.EventListener() {
            @Override
            public void onEvent(EventData eventData) {
                eventData.consume();
                JsonValue data = (JsonValue) eventData.data;
                // isThirdExit is read from sdkParams, which buildSdkParams may fill: when true the
                // channel handles the exit through postToMainThread; otherwise the exit is
                // confirmed at once and the activity is finished.
                if (ULTool.getBoolean(NorroViaManager.sdkParams, "isThirdExit", false)) {
                    postToMainThread(data);
                } else {
                    notifyExitResult(exitState.exitConfirm, data);
                }
            }
        });
    }

    /**
     * Pays the pay point named by the data's payId, with a new order id.
     */
    public void pay(JsonValue data) {
        // payId comes from the game's data; the whole data object travels on as PayParams.payData.
        String payId = JsonFieldUtils.getString(ULTool.asJsonObject(data, null), "payId", "");
        JsonObject payInfo = ULTool.getJsonObject(getConfigJson(getPayInfoKey()), payId, null);
        // An unknown payId is answered as failed with a toast, and startPay is not called.
        if (payInfo == null) {
            Logger.error(TAG, "pay:unknown payId " + payId);
            notifyPayResult(payState.payFailed, data, true);
            return;
        }
        String payCode = ULTool.getString(payInfo, "payCode", "");
        // A random UUID without dashes, 32 hex characters, used as this request's order id.
        String orderId = UUID.randomUUID().toString().replace("-", "");
        startPay(new PayParams(payCode, orderId, data), true);
    }

    public void notifyPayResult(payState state, JsonValue payInfo, boolean showUI) {
        // An empty msg and orderId make the answer carry the state's default message and an empty
        // orderId.
        notifyOrderPayResult(state, payInfo, "", "", showUI);
    }

    /**
     * Answers the game on /c/payResult: code 1 success, 0 failed, 2 cancel.
     */
    public void notifyOrderPayResult(payState state, JsonValue payInfo, String msg, String orderId, boolean showUI) {
        // The module hears the state before the game gets the result.
        onPayStateChanged(state);
        JsonObject data = ULTool.asJsonObject(payInfo, null);
        int code;
        String defaultMsg;
        switch (state) {
            case paySuccess:
                code = 1;
                defaultMsg = "支付成功";
                break;
            case payCancel:
                code = 2;
                defaultMsg = "支付取消";
                break;
            // payFailed maps to code 0.
            default:
                code = 0;
                defaultMsg = "支付失败";
                break;
        }
        // An empty or null msg falls back, e.g. payCancel with "" sends code 2 and the cancel
        // text.
        if (TextUtils.isEmpty(msg)) {
            msg = defaultMsg;
        }
        JsonObject result = new JsonObject();
        result.set("code", code);
        result.set("msg", msg);
        // payId and userData are echoed from the game's pay data so the game can match the answer
        // to its request.
        result.set("payId", ULTool.getString(data, "payId", ""));
        result.set("userData", ULTool.getString(data, "userData", ""));
        result.set("orderId", orderId);
        NorroViaManager.JsonRpcCall("/c/payResult", result);
        if (showUI) {
            ULTool.showToast(NorroViaManager.getActivity(), msg);
        }
    }

    /**
     * Answers the game on /c/exitGameResult; on exitConfirm the game's activity is finished.
     */
    public void notifyExitResult(exitState state, JsonValue data) {
        onExitState(state);
        JsonObject result = new JsonObject();
        // exitConfirm gives code 1, exitCancel gives 0.
        result.set("code", state == exitState.exitConfirm ? 1 : 0);
        result.set("userData", ULTool.getString(ULTool.asJsonObject(data, null), "userData", ""));
        NorroViaManager.JsonRpcCall("/c/exitGameResult", result);
        Activity activity = NorroViaManager.getActivity();
        // Skipped when no activity has been set through NorroViaManager.init.
        if (state == exitState.exitConfirm && activity != null) {
            activity.finish();
        }
    }

    public boolean isForceLogin() {
        // Reads the config flag i_sdk_common_force_login; only the value 1 turns it on.
        return ULTool.getConfigInt("i_sdk_common_force_login", 0) == 1;
    }

    public void showLoginRetryDialog(Activity activity, DialogUtil.DialogListener retryListener, DialogUtil.DialogListener exitListener) {
        DialogUtil.getInstance().showConfirmDialog(activity, "登录失败，请重新登录", "重试", retryListener, "退出游戏", exitListener);
    }

    public static boolean canLogin() {
        // Login waits for the stored privacy consent, which defaults to false.
        return NorroVia.isPrivacyAgreed();
    }

    public static void onLoginStart() {
        Logger.info(TAG, "onLoginStart");
    }

    public static JsonObject getConfigJson(String key) {
        return ULTool.getConfigJsonObject(key, null);
    }
}
