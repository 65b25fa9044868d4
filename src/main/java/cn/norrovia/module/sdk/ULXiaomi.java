/*
 * Connects the game module framework to the MiCommplatform SDK for login, payment, exit handling
 * and opening a store page. Game requests arrive as EventCenter events registered in onInitModule.
 * login() and startPay() call into the SDK and report back through events and JsonRpcCall paths
 * such as /c/payResult. All state lives in static fields: a pay started before login sets
 * payPendingLogin so that the login callback resumes it. Each order is cached under its order id
 * before the SDK pay call and removed once its result is final, so a later successful login can
 * re-query the orders left over.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.Logger;
import cn.norrovia.bean.UserInfo;
import cn.norrovia.events.EventCenter;
import cn.norrovia.events.EventData;
import cn.norrovia.utils.DialogUtil;
import cn.norrovia.utils.JsonFieldUtils;
import cn.norrovia.utils.KeyValueCache;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.pay.QueryOrderCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ULXiaomi extends ULModuleBaseSdk {

    private static final String TAG = "ULXiaomi";
    /**
     * Name of the KeyValueCache store that maps a cpOrderNumber to the JSON text of that order's
     * pay info.
     */
    private static final String PAY_CACHE_NAME = "payCacheInfo";
    private static final String EMPTY_STRING = "";

    // 当前支付信息
    private static JsonObject currentPayInfo = null;
    // 用户信息
    private static UserInfo userInfo = null;
    // 用户登录信息
    private static JsonObject userLoginData = null;
    // 登录状态标记
    private static boolean loginInProgress = false;
    /**
     * Read from i_sdk_common_auto_login in onInitModule; when true, eventSetVersion starts login()
     * if no login has succeeded yet.
     */
    private static boolean autoLoginEnabled = true;
    /**
     * Set when a login request carries fromGame true; notifyLoginResult then also sends
     * /c/userLoginResult once and clears it.
     */
    private static boolean fromGameLogin = false;
    // 用户ID
    private static String userId = EMPTY_STRING;
    // 支付待登录标记
    private static boolean payPendingLogin = false;

    /**
     * bShowUI of the latest startPay call, kept so the login callback can pass it to
     * notifyPayResult when a pay waiting on login fails.
     */
    private static boolean payShowUI = false;


    /**
     * Returns every cached order as cpOrderNumber to pay-info JSON; savePayCache writes only
     * strings into this store, which the cast depends on.
     */
    private Map<String, String> getPayCacheMap(Activity activity) {
        return (Map<String, String>) KeyValueCache.getInstance().getAll(activity, PAY_CACHE_NAME);
    }

    private String getPayCacheValue(Activity activity, String key) {
        return KeyValueCache.getInstance().getString(activity, PAY_CACHE_NAME, key, EMPTY_STRING);
    }

    /**
     * Builds the login success payload from the latest eventOnUserLogin data: userData echoed
     * back, code 1, and loginData with the game id, channel and the open id that the login
     * callback stored.
     */
    private void notifyLoginResult() {
        String strUserData = ULTool.getString(userLoginData, "userData", EMPTY_STRING);
        JsonObject result = new JsonObject();
        result.set("userData", strUserData);
        result.set("code", 1);
        result.set("msg", "登录成功");

        JsonObject loginData = new JsonObject();
        loginData.set("gameId", ULConfig.getGameId());
        loginData.set("channel", "xiaomi");
        loginData.set("openId", NorroViaManager.getOpenId());
        result.set("loginData", loginData);

        EventCenter.getInstance().dispatchEvent("eventOnUserLoginCallback", result);
        // Every result goes to listeners as an event, but only a request marked fromGame also gets
        // the RPC reply, and clearing the flag keeps later results from repeating it.
        if (fromGameLogin) {
            fromGameLogin = false;
            NorroViaManager.JsonRpcCall("/c/userLoginResult", result);
        }
    }

    /**
     * Scans the pay cache for orders that never got a final result and lists them with their
     * product names in a confirm dialog. Nothing is queried until the user presses OK; then each
     * order's status is asked of the SDK, one asynchronous query per order.
     */
    private void queryPendingOrders() {
        Logger.info(TAG, "查询订单");
        Activity activity = NorroViaManager.getActivity();
        Map<String, String> cacheMap = getPayCacheMap(activity);
        List<Map<String, String>> pendingOrders = new ArrayList<>();
        for (Map.Entry<String, String> entry : cacheMap.entrySet()) {
            String orderId = entry.getKey();
            String payParamStr = entry.getValue();
            Logger.info(TAG, "cpOrderNumber:" + orderId);
            Logger.info(TAG, "payParamStr:" + payParamStr);
            // An entry with no stored pay info cannot be shown or re-queried, so it is removed at
            // once.
            if (payParamStr == null || payParamStr.equals(EMPTY_STRING)) {
                Logger.info(TAG, orderId + "订单已消失，清除");
                removePayCache(NorroViaManager.getActivity(), orderId);
            } else {
                JsonObject payInfo = JsonObject.readFrom(payParamStr);
                String payId = ULTool.getString(payInfo, "payId", EMPTY_STRING);
                String userData = ULTool.getString(payInfo, "userData", EMPTY_STRING);
                // The product name comes from the channel pay config, which holds one object per
                // payId, not from the cached order itself.
                JsonObject payConfig = ULTool.getJsonObject(ULModuleBaseSdk.getConfigJson(getPayInfoKey()), payId, null);
                String productName = ULTool.getString(payConfig, "proName", EMPTY_STRING);
                Map<String, String> orderInfo = new HashMap<>();
                orderInfo.put("cpOrderNumber", orderId);
                orderInfo.put("payParamStr", payParamStr);
                orderInfo.put("userData", userData);
                orderInfo.put("proName", productName);
                pendingOrders.add(orderInfo);
            }
        }

        // The dialog appears only when at least one order still has pay info.
        if (pendingOrders.size() > 0) {
            StringBuilder message = new StringBuilder("检测到您有如下订单未处理，点击“确定”将为您处理。\n");
            for (Map<String, String> order : pendingOrders) {
                message.append(String.format("订单号【%s】\n商品名【%s】\n",
                        order.get("cpOrderNumber"),
                        order.get("proName")));
            }
            DialogUtil.getInstance().showConfirmDialog(NorroViaManager.getActivity(), message.toString(), "确定", new DialogUtil.DialogListener() {
                @Override
                public void onClick(View v) {
                    for (Map<String, String> order : pendingOrders) {
                        final String cpOrderNumber = order.get("cpOrderNumber");
                        String payParamStr = order.get("payParamStr");
                        try {
                            final JsonObject payInfo = JsonObject.readFrom(payParamStr);
                            // Each query answers in its own callback, which captures that order's
                            // number and parsed pay info.
                            MiCommplatform.getInstance().queryOrderStatus(cpOrderNumber, new QueryOrderCallback() {
                                @Override
                                public void queryResult(String orderStatus) {
                                    Logger.info(TAG, "queryResult:" + orderStatus);
                                    // Maps the SDK status text to a local code, and an unknown
                                    // status keeps -1. Only 0 (TRADE_SUCCESS) leads to delivery;
                                    // for example, WAIT_BUYER_PAY gives 1 and the order is simply
                                    // dropped.
                                    int code = -1;
                                    switch (orderStatus) {
                                        case "TRADE_SUCCESS": /*表示交易成功*/
                                            code = 0;
                                            break;
                                        case "WAIT_BUYER_PAY": /*表示等待购买者付款*/
                                            code = 1;
                                            break;
                                        case "TRADE_CLOSED": /*表示交易关闭*/
                                            code = 2;
                                            break;
                                        case "TRADE_FAIL": /*表示交易失败*/
                                            code = 3;
                                            break;
                                        case "TRADE_TIMEOUT": /*表示交易超时*/
                                            code = 4;
                                            break;
                                        case "REPEAT_PURCHASE": /*表示多次购买*/
                                            code = 5;
                                            break;
                                    }
                                    // On success the purchase is reissued: the game gets
                                    // /c/prePayResult with code 1, and eventULAccountTask carries
                                    // the configured price divided by 100, so a price of "600"
                                    // gives 6.0, and a missing price gives 0.0.
                                    if (code == 0) {
                                        String payId = ULTool.getString(payInfo, "payId", EMPTY_STRING);
                                        String userData = ULTool.getString(payInfo, "userData", EMPTY_STRING);
                                        JsonObject payConfig = ULTool.getJsonObject(ULModuleBaseSdk.getConfigJson(getPayInfoKey()), payId, null);
                                        String price = ULTool.getString(payConfig, "price", "0");
                                        float money = Float.parseFloat(price) / 100f;
                                        String payMsg = "补发成功";
                                        JsonObject result = new JsonObject();
                                        result.add("userData", userData);
                                        result.add("payId", payId);
                                        result.add("code", 1);
                                        result.add("msg", payMsg);
                                        Logger.info(TAG, payMsg);
                                        NorroViaManager.JsonRpcCall("/c/prePayResult", result);
                                        EventCenter.getInstance().dispatchEvent("eventULAccountTask", ULTool.toJsonArray(new String[]{String.valueOf(2), ULXiaomi.class.getSimpleName(), "", String.valueOf(money), "success", payId, "", cpOrderNumber}));
                                        // The entry is removed only after the reissue is reported,
                                        // so the same order is not offered again.
                                        removePayCache(NorroViaManager.getActivity(), cpOrderNumber);
                                    } else {
                                        // Any other status, a still-waiting payment included,
                                        // removes the cached order, so it is never checked again.
                                        removePayCache(NorroViaManager.getActivity(), cpOrderNumber);
                                    }
                                }

                                // On a query error the order stays cached and is offered again
                                // after a later login.
                                @Override
                                public void onError(int code) {
                                    Logger.debug(TAG, "onError:code=" + code);
                                }
                            });
                        } catch (Exception e) {
                            // A failure to parse the stored text skips this order and leaves its
                            // cache entry in place.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void removePayCache(Activity activity, String key) {
        KeyValueCache.getInstance().remove(activity, PAY_CACHE_NAME, key);
    }

    private void savePayCache(Activity activity, String key, String value) {
        KeyValueCache.getInstance().putString(activity, PAY_CACHE_NAME, key, value);
    }

    /**
     * Called from onInitModule. Each handler casts the event data to JsonValue or JsonObject, so
     * senders must pass those types.
     */
    private void registerEventListeners() {
        // eventShowChannelPay and eventOpenXiaomiPay lead to the same pay() call, with the event
        // data as its parameters.
        EventCenter.getInstance().addEventListener("eventShowChannelPay", -1, new EventData.EventListener() {
            @Override
            public void onEvent(EventData eventData) {
                eventData.consume();
                JsonValue params = (JsonValue) eventData.data;
                ULXiaomi.this.pay(params);
            }
        });

        EventCenter.getInstance().addEventListener("eventOpenXiaomiPay", -1, new EventData.EventListener() {
            @Override
            public void onEvent(EventData eventData) {
                eventData.consume();
                JsonValue params = (JsonValue) eventData.data;
                ULXiaomi.this.pay(params);
            }
        });

        EventCenter.getInstance().addEventListener("eventSetVersion", -1, new EventData.EventListener() {
            @Override
            public void onEvent(EventData eventData) {
                // userInfo is set only by a successful login, so auto login fires here only when
                // it is enabled and no user has signed in yet.
                if (ULXiaomi.autoLoginEnabled && ULXiaomi.userInfo == null) ULXiaomi.this.login();
            }
        });

        EventCenter.getInstance().addEventListener("eventOnUserLogin", -1, new EventData.EventListener() {
            @Override
            public void onEvent(EventData eventData) {
                eventData.consume();
                ULXiaomi.userLoginData = (JsonObject) eventData.data;
                // The OR keeps an earlier fromGame request marked even if a later request leaves
                // the flag out.
                fromGameLogin = fromGameLogin || ULTool.getBoolean(userLoginData, "fromGame", false);

                // force true makes the SDK login run again for a user already signed in; otherwise
                // the stored result is reported again without contacting the SDK.
                if (ULTool.getBoolean(ULXiaomi.userLoginData, "force", false) || userInfo == null) {
                    ULXiaomi.this.login();
                } else {
                    ULXiaomi.this.notifyLoginResult();
                }
            }
        });

        // Answers the game with the profile from the last successful login and code 1, or with
        // code 0 if there is none; gender is always "0" and the avatar empty, as the login
        // callback sets them.
        EventCenter.getInstance().addEventListener("eventGetUserInfoMsg", -1, new EventData.EventListener() {
            @Override
            public void onEvent(EventData eventData) {
                eventData.consume();
                JsonValue eventValue = (JsonValue) eventData.data;
                JsonObject data = ULTool.asJsonObject(eventValue, null);
                String strUserData = ULTool.getString(data, "userData", EMPTY_STRING);
                JsonObject result = new JsonObject();
                result.set("userData", strUserData);
                if (userInfo != null) {
                    result.set("code", 1);
                    result.set("msg", "小米用户授权成功");
                    JsonObject userInfoJson = new JsonObject();
                    userInfoJson.set("nickName", userInfo.getNickName());
                    userInfoJson.set("gender", String.valueOf(userInfo.getGender()));
                    userInfoJson.set("avatarUrl", userInfo.getAvatarUrl());
                    result.set("userInfo", userInfoJson);
                } else {
                    result.set("code", 0);
                    result.set("msg", "小米用户授权失败");
                }
                NorroViaManager.JsonRpcCall("/c/getUserInfoMsgResult", result);
            }
        });
    }

    /**
     * 返回支付信息内，获取支付ID集合的键的名称
     */
    @Override
    public String getPayInfoKey() {
        return "o_sdk_pay_xiaomi_pay_info";
    }

    /**
     * Starts the SDK login unless one is already running. A login resumed for a pending pay skips
     * canLogin and onLoginStart. On success the callback stores the account in userInfo, userId
     * and the open id, and reports the result. It then resumes the pending pay, or checks cached
     * orders when no payment is current.
     */
    public void login() {
        if (!payPendingLogin) {
            if (!ULModuleBaseSdk.canLogin()) {
                return;
            }
            ULModuleBaseSdk.onLoginStart();
        }
        // Repeat calls while the SDK login is open stop here; the retry dialog is shown only after
        // the callback has cleared this flag, so its login() call goes through.
        if (loginInProgress) {
            Logger.info(TAG, "login:登录中...");
            return;
        }

        loginInProgress = true;
        final DialogUtil.DialogListener retryListener = new DialogUtil.DialogListener() {
            @Override
            public void onClick(View v) {
                ULXiaomi.this.login();
            }
        };

        final DialogUtil.DialogListener exitListener = new DialogUtil.DialogListener() {
            @Override
            public void onClick(View v) {
                // Choosing exit in the retry dialog reports a confirmed exit with no extra data.
                ULXiaomi.this.notifyExitResult(exitState.exitConfirm, null);
            }
        };
        ULTool.showToast(NorroViaManager.getActivity(), "登陆时间可能稍长，请耐心等待，不要做其他操作");
        MiCommplatform.getInstance().miLogin(NorroViaManager.getActivity(), new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                Logger.info(TAG, "finishLoginProcess:code=" + code);
                NorroViaManager.getActivity().onWindowFocusChanged(true);
                loginInProgress = false;
                String tip;
                switch (code) {
                    // -12 is handled as a cancel: with forced login, the user is asked to retry or
                    // exit.
                    case -12:
                        tip = "登陆取消";
                        if (isForceLogin()) showLoginRetryDialog(NorroViaManager.getActivity(), retryListener, exitListener);
                        break;
                    case 0:
                        tip = "登陆成功";
                        Logger.info(TAG, "nikeName:" + accountInfo.getNikename());
                        Logger.info(TAG, "uid:" + accountInfo.getUid());
                        // The SDK account gives only a uid and a nickname, so gender and avatar
                        // get fixed values.
                        if (userInfo == null) userInfo = new UserInfo();
                        userInfo.setUid(accountInfo.getUid());
                        userInfo.setNickName(accountInfo.getNikename());
                        userInfo.setGender(0);
                        userInfo.setAvatarUrl(EMPTY_STRING);
                        Logger.info(TAG, userInfo.toString());

                        userId = accountInfo.getUid();
                        NorroViaManager.setOpenId(userId);
                        ULXiaomi.this.notifyLoginResult();
                        // A pay that waited for login is resumed with the saved pay info; the flag
                        // is cleared first, so later login calls go through canLogin again.
                        if (payPendingLogin) {
                            payPendingLogin = false;
                            ULXiaomi.this.pay(currentPayInfo);
                        }
                        // Cached orders are checked only when no payment is current, which keeps
                        // the recovery dialog from appearing during a purchase.
                        if (currentPayInfo == null) {
                            ULXiaomi.this.queryPendingOrders();
                        }
                        break;
                    // -18006 is handled as a login already running: nothing else happens, and a
                    // waiting pay stays pending.
                    case -18006:
                        tip = "正在登陆";
                        break;
                    default:
                        tip = "登陆失败";
                        if (!ULTool.isNetworkAvailable(NorroViaManager.getActivity()))
                            tip += ":请检查网络";
                        if (isForceLogin())
                            showLoginRetryDialog(NorroViaManager.getActivity(), retryListener, exitListener);
                        break;
                }
                ULTool.showToast(NorroViaManager.getActivity(), tip);
                // A waiting pay fails only when the tip is neither success nor "in progress", that
                // is, on a cancel or any failure tip, network note included; it is then reported
                // as failed and its pay info dropped.
                if (payPendingLogin) {
                    if (!tip.equals("登陆成功") && !tip.equals("正在登陆")) {
                        payPendingLogin = false;
                        notifyPayResult(payState.payFailed, currentPayInfo, payShowUI);
                        EventCenter.getInstance().dispatchEvent("eventOpenXiaomiPayCallBack", "登陆失败");
                        currentPayInfo = null;
                    }
                }
            }
        });
    }

    @Override
    public void onExitState(exitState state) {

    }

    @Override
    protected void startPay(final PayParams payParams, final boolean bShowUI) {
        payShowUI = bShowUI;
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // The test compares references, not content, so only a request whose pay data is
                // the very object in currentPayInfo gets past a payment already in progress.
                if (currentPayInfo != null && currentPayInfo != payParams.getPayData()) {
                    ULTool.showToast(NorroViaManager.getActivity(), "支付中");
                    return;
                }
                currentPayInfo = ULTool.asJsonObject(payParams.getPayData(), null);

                // userId is set only by a successful login, so an empty value means nobody has
                // signed in yet.
                if (EMPTY_STRING.equals(userId)) {
                    payPendingLogin = true;
                    login();
                    return;
                }

                String payCode = payParams.getPayCode();
                Logger.info(TAG, "payCode:" + payCode);

                final String cpOrderNumber = payParams.getOrderId();
                MiBuyInfo miBuyInfo = new MiBuyInfo();
                miBuyInfo.setCpOrderId(cpOrderNumber);
                miBuyInfo.setCount(1);
                miBuyInfo.setProductCode(payCode);

                // The order is cached before the SDK call, so queryPendingOrders can still check
                // it if no final result ever arrives.
                savePayCache(NorroViaManager.getActivity(), cpOrderNumber, currentPayInfo.toString());

                MiCommplatform.getInstance().miUniPay(NorroViaManager.getActivity(), miBuyInfo, new OnPayProcessListener() {
                    @Override
                    public void finishPayProcess(int code) {
                        Logger.info(TAG, "code=" + code);
                        // Success, cancel and the failure codes all report a result and drop the
                        // cached order; only -18006 keeps the entry for a later status query.
                        switch (code) {
                            case 0:
                                notifyOrderPayResult(payState.paySuccess, currentPayInfo, EMPTY_STRING, cpOrderNumber, bShowUI);
                                removePayCache(NorroViaManager.getActivity(), cpOrderNumber);
                                break;
                            // -18006 is treated as in progress: the game is told to wait, and the
                            // cache entry stays so queryPendingOrders checks the order later.
                            case -18006:
                                String payId = ULTool.getString(currentPayInfo, "payId", EMPTY_STRING);
                                String userData = ULTool.getString(currentPayInfo, "userData", EMPTY_STRING);
                                JsonObject userResult = new JsonObject();
                                userResult.add("code", 0);
                                userResult.add("msg", "支付中,请耐心等待");
                                userResult.add("payId", payId);
                                userResult.add("userData", userData);
                                NorroViaManager.JsonRpcCall("/c/payResult", userResult);
                                break;
                            case -18004:
                                notifyOrderPayResult(payState.payCancel, currentPayInfo, EMPTY_STRING, cpOrderNumber, bShowUI);
                                removePayCache(NorroViaManager.getActivity(), cpOrderNumber);
                                break;
                            // -18003 differs from the default branch only in the text of the
                            // callback event.
                            case -18003:
                                ULTool.showToast(NorroViaManager.getActivity(), "支付失败:code=" + code);
                                notifyOrderPayResult(payState.payFailed, currentPayInfo, EMPTY_STRING, cpOrderNumber, bShowUI);
                                EventCenter.getInstance().dispatchEvent("eventOpenXiaomiPayCallBack", "no reason:code=" + code);
                                removePayCache(NorroViaManager.getActivity(), cpOrderNumber);
                                break;
                            default:
                                ULTool.showToast(NorroViaManager.getActivity(), "支付失败:code=" + code);
                                notifyOrderPayResult(payState.payFailed, currentPayInfo, EMPTY_STRING, cpOrderNumber, bShowUI);
                                EventCenter.getInstance().dispatchEvent("eventOpenXiaomiPayCallBack", "code=" + code);
                                removePayCache(NorroViaManager.getActivity(), cpOrderNumber);
                                break;
                        }
                        // Cleared after every SDK result, -18006 included, which lets the next pay
                        // start.
                        currentPayInfo = null;
                    }
                });
            }
        });
    }

    @Override
    public void onPayStateChanged(payState state) {

    }

    @Override
    protected void openAppStore(JsonValue params) {
        Logger.info(getClass().getSimpleName(), "openAppStore:" + params);
        String gameCenter = ULTool.getString(NorroViaManager.sdkParams, "game_center", null);
        String appMarket = ULTool.getString(NorroViaManager.sdkParams, "app_market", null);
        JsonObject paramsJson = JsonFieldUtils.asObject(params, null);
        JsonFieldUtils.getString(paramsJson, "userData", null);
        String appId = JsonFieldUtils.getString(paramsJson, "id", EMPTY_STRING);
        // Without an id in the params, the app's own package name is used, which opens this game's
        // own details page.
        if (TextUtils.isEmpty(appId)) appId = ULTool.getPackageName(NorroVia.getApplication());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is required because the activity is started from the Application context rather
        // than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JsonObject jsonObject = new JsonObject();
        intent.setData(Uri.parse("migamecenter://details?pkgname=" + appId));
        intent.setPackage(gameCenter);
        if (!TextUtils.isEmpty(gameCenter) && intent.resolveActivity(NorroVia.getApplication().getPackageManager()) != null) {
            NorroVia.getApplication().startActivity(intent);
            jsonObject.set("code", 1);
            jsonObject.set("msg", "打开游戏中心应用详情页");
            EventCenter.getInstance().dispatchEvent("eventOpenAppStoreCallback", jsonObject);
            NorroViaManager.JsonRpcCall("/c/openAppStoreResult", jsonObject);
            return;
        }

        // The same intent is reused; setData and setPackage replace the game center values.
        intent.setData(Uri.parse("market://details?id=" + appId));
        intent.setPackage(appMarket);
        if (!TextUtils.isEmpty(appMarket) && intent.resolveActivity(NorroVia.getApplication().getPackageManager()) != null) {
            NorroVia.getApplication().startActivity(intent);
            jsonObject.set("code", 1);
            jsonObject.set("msg", "打开应用市场应用详情页");
            EventCenter.getInstance().dispatchEvent("eventOpenAppStoreCallback", jsonObject);
            NorroViaManager.JsonRpcCall("/c/openAppStoreResult", jsonObject);
            return;
        }

        jsonObject.set("code", 0);
        jsonObject.set("msg", "打开渠道应用市场应用详情页失败");
        EventCenter.getInstance().dispatchEvent("eventOpenAppStoreCallback", jsonObject);
        NorroViaManager.JsonRpcCall("/c/openAppStoreResult", jsonObject);
    }

    @Override
    public JsonObject buildSdkParams(JsonObject sdkParams) {
        JsonObject payInfo = ULTool.getJsonObject(sdkParams, "payInfo", null);
        if (payInfo != null) {
            sdkParams.set("payInfo", ULTool.mergeJson(payInfo, ULModuleBaseSdk.getConfigJson(getPayInfoKey()), false));
        } else if (ULModuleBaseSdk.getConfigJson(getPayInfoKey()) != null) {
            sdkParams.set("payInfo", ULModuleBaseSdk.getConfigJson(getPayInfoKey()));
        }

        // These package names are what openAppStore later reads as app_market and game_center.
        sdkParams.set("app_market", "com.xiaomi.market");
        sdkParams.set("game_center", "com.xiaomi.gamecenter");

        //系统参数开关，是否能打开应用商店
        sdkParams.set("isSupportOpenAppStore", true);
        sdkParams.set("isThirdExit", true);
        return null;
    }

    @Override
    public String getProductName(String productId) {
        return null;
    }

    @Override
    public sortLoopLevel getSortLoopLevel() {
        return null;
    }

    @Override
    public void postToMainThread(JsonValue jsonValue) {
        // ExitCallback later reads this module and the value back from the task in order to report
        // the exit choice.
        new Handler(Looper.getMainLooper()).post(new ExitDialogTask(this, jsonValue));
    }

    @Override
    public void onEventReceived(JsonValue jsonValue) {

    }

    @Override
    public void onInitModule() {
        Logger.info(TAG, "onInitModule");

        ModuleConfig.applyCommonConfig(commonConfig);
        ModuleConfig.applyChannelConfig(channelConfig);

        registerEventListeners();
        // Any value other than 1 turns auto login off; missing config defaults to 1, so it is on.
        autoLoginEnabled = ULTool.getConfigInt("i_sdk_common_auto_login", 1) == 1;
        MiCommplatform.getInstance().onUserAgreed(NorroViaManager.getActivity());
        KeyValueCache.getInstance().putBoolean(NorroVia.getApplication(), "ul_mc_config", "isChannelPMS", true);
    }

    @Override
    public void onDisposeModule() {
        Logger.debug(TAG, "onDisposeModule");
    }

    @Override
    public String getChannelName(String channel) {
        return null;
    }
}
