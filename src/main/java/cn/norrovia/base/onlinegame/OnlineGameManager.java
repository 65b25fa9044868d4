/*
 * Runs a game's account, game-server and payment flow through shared static state: registered
 * login methods and pay channels, a cached login result, the chosen server id, a cached pay-point
 * table and a server-environment status. Login resolves a registered method and, for online games,
 * first fetches the environment status that buildServerPath uses to choose the server path. The
 * method then gets a channel token and posts it to the user-login endpoint. The resulting
 * LoginParams feeds loginGameServer, getPayInfo, preOrder, pay and queryOrder, and each of these
 * fails early if no login has been cached. Concurrent requests of one kind are merged: a loading
 * flag plus a callback queue let the first caller start the request, later callers wait in the
 * queue, and drain hands the single result to all of them.
 */
package cn.norrovia.base.onlinegame;

import android.text.TextUtils;

import app.callbacks.ResultCallback;

import cn.norrovia.base.Logger;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.JsonFieldUtils;
import cn.norrovia.utils.ULHttpUtil;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so there is one login session, one chosen server and one pay-point table
 * per process. No shown code clears loginResult or payInfo once they are set.
 */
public class OnlineGameManager {

    private static final String LOG_TAG = "ULOnlineGameManager";
    /**
     * 线上测试服
     */
    public static final String TEST_SERVER_PATH = "/sdkservertest";
    /**
     * 审核服
     */
    public static final String REVIEW_SERVER_PATH = "/sdkserverreview";
    /**
     * 正式服
     */
    public static final String SERVER_PATH = "/sdkserver";

    /**
     * 登录方法
     */
    private static final List<GameAccount> loginMethods = new ArrayList<>();

    /**
     * Builds a fresh array on each call, in registration order, from each method's toJson. The
     * array is empty when no login method has been added.
     */
    public static JsonArray getLoginMethodsInfo() {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < loginMethods.size(); i++) {
            GameAccount method = loginMethods.get(i);
            jsonArray.add(method.toJson());
        }
        return jsonArray;
    }

    /**
     * cv状态：-1未获取，0其他，1正式服，2审核服，3线上测试服
     */
    private static int cvStatus = -1;
    /**
     * 登录结果
     */
    private static LoginParams loginResult;
    /**
     * 支付方法
     */
    private static final List<ChannelSdk> payMethods = new ArrayList<>();
    /**
     * 当前选中的服务器ID
     */
    private static int serverId = -1;
    /**
     * 当前登录方法名
     */
    private static String loginMethodName;
    /**
     * 是否正在登录中
     */
    private static boolean loggingIn = false;
    /**
     * 登录回调
     */
    private static final List<ResultCallback<LoginParams>> loginCallbacks = new ArrayList<>();

    /**
     * A cached login result is returned before the accountId is even looked up. Once a login has
     * succeeded, any accountId, registered or not, gets the same cached result.
     */
    public static void login(String accountId, ResultCallback<LoginParams> callback) {
        if (loginResult != null) {
            Logger.debug(LOG_TAG, "login success(cache):" + loginResult);
            if (callback != null) {
                callback.onSuccess(loginResult);
            }
            return;
        }
        if (loginMethods.isEmpty()) {
            if (callback != null) {
                callback.fail("请先添加登录方法");
            }
            return;
        }

        // Matches with TextUtils.equals, so a null accountId finds a method whose id is also null.
        // Otherwise a null or unknown id falls through to the "not found" failure.
        GameAccount account = findLoginMethod(accountId);
        if (account != null) {
            // loginMethodName is non-empty only while a login is running. It is set just below and
            // cleared on every outcome, so a second method is rejected only during that window.
            if (!TextUtils.isEmpty(loginMethodName) && !TextUtils.equals(loginMethodName, account.getAccountId())) {
                if (callback != null) {
                    callback.fail(String.format("不允许登录过程中调用其它登录方法，当前登录方法:%s,请求登录方法:%s", loginMethodName, account.getAccountId()));
                }
                return;
            }
            // The callback is queued before the loggingIn check, so a repeat call for the same
            // method joins the pending request and receives the same result through drain. A null
            // callback is queued too and then skipped when results are delivered.
            loginCallbacks.add(callback);
            if (loggingIn) {
                Logger.warn(LOG_TAG, "login:正在登录中");
                return;
            }
            // Both flags are set before any asynchronous work starts, so a reentrant call made
            // from inside the channel SDK already sees a login in progress.
            loggingIn = true;
            loginMethodName = account.getAccountId();
            String channel = account.getChannel();
            boolean isOnlineGame = JsonFieldUtils.getBoolean(NorroViaManager.sdkConfig, "isOnlineGame", false);
            if (isOnlineGame) {
                // The environment status is fetched first because it sets cvStatus, and
                // buildServerPath routes /userlogin to the test path only when cvStatus is 3. The
                // Integer passed to onSuccess is not used, since the shared field already holds
                // it.
                fetchCvStatus(channel, new ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer data) {
                        requestUserLogin(account);
                    }

                    @Override
                    public void fail(String errorcode) {
                        // Clearing both flags before failing the queue lets a callback start a
                        // fresh login. drain empties the queue first, so a callback that logs in
                        // again lands in a new queue.
                        loggingIn = false;
                        loginMethodName = null;
                        for (ResultCallback<LoginParams> cb : drain(loginCallbacks)) {
                            if (cb != null) {
                                cb.fail(errorcode);
                            }
                        }
                    }
                });
            } else {
                // Non-online games skip the status fetch, so cvStatus keeps its earlier value (-1
                // at first) and the path stays SERVER_PATH unless a test status was set earlier.
                requestUserLogin(account);
            }
        } else {
            if (callback != null) {
                callback.fail("未找到登录方法:" + accountId);
            }
        }
    }

    /**
     * Gets a token from the channel login and posts it with the channel, game id, cv and the
     * multi-server switch (read from config, default 0) as plain JSON, not encrypted like the
     * other requests here. A result is cached only when the response has code 1 and a non-empty
     * openId. Every branch, including the channel's own failure, clears loggingIn and
     * loginMethodName and settles every queued callback.
     */
    private static void requestUserLogin(GameAccount account) {
        account.login(new ResultCallback<Token>() {
            @Override
            public void onSuccess(Token data) {
                String token = data.getToken();
                String channel = account.getChannel();
                JsonObject sendJson = JsonRequests.buildTokenVerify(token,channel,ULConfig.getGameId(),ULConfig.getCv(),
                        ULTool.getConfigInt("n_sdk_common_online_more_server_switch",0));
                // String.getBytes() with no charset uses the platform default, which on Android is
                // UTF-8, matching the header below.
                byte[] body = sendJson.toString().getBytes();
                boolean isOnlineGame = JsonFieldUtils.getBoolean(NorroViaManager.sdkConfig, "isOnlineGame", false);
                String host;
                // Non-online games log in against the SDK host. Online games use the online host,
                // which every other request in this class also uses.
                if (!isOnlineGame) {
                    host = ULConfig.getSdkHost();
                } else {
                    host = ULConfig.getOnlineHost();
                }
                // For example, when cvStatus is 3 the URL is host + "/sdkservertest/userlogin".
                // For any other status it is host + "/sdkserver/userlogin".
                String url = host + buildServerPath("/userlogin");
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json;charset=utf-8");
                ULHttpUtil.sendRequest(new ULHttpUtil.HttpRequest(url, headers, body, ULHttpUtil.ULHttpMethod.POST), new ULHttpUtil.ResultCallback.JsonCallback() {
                    @Override
                    public void onJsonSuccess(JsonValue json) {
                        // 响应中含userLoginKey，不输出响应内容
                        Logger.debug(LOG_TAG, "requestLogin:doRequest");
                        // A response that is not an object gives a null object here, and the code
                        // field then takes its 0 default, which lands in the failure branch.
                        JsonObject jsonObject = JsonFieldUtils.asObject(json, null);
                        int code = JsonFieldUtils.getInt(jsonObject, "code", 0);
                        // The flags are reset before any callback runs, whether the login worked
                        // or not, so callbacks see the login as finished.
                        loggingIn = false;
                        loginMethodName = null;
                        if (code == 1) {
                            String openId = JsonFieldUtils.getString(jsonObject, "openId", "");
                            if (!TextUtils.isEmpty(openId)) {
                                String userLoginKey = JsonFieldUtils.getString(jsonObject, "userLoginKey", "");
                                JsonArray serverList = JsonFieldUtils.getArray(jsonObject, "serverList", new JsonArray());
                                // ogUserId starts as null and is filled in later by
                                // loginGameServer. serverList defaults to an empty array when the
                                // response has none. From here on, login answers from this cache.
                                loginResult = new LoginParams(openId, null, userLoginKey, channel, serverList);
                                for (ResultCallback<LoginParams> cb : drain(loginCallbacks)) {
                                    if (cb != null) {
                                        cb.onSuccess(loginResult);
                                    }
                                }
                            } else {
                                for (ResultCallback<LoginParams> cb : drain(loginCallbacks)) {
                                    if (cb != null) {
                                        // A code of 1 with an empty openId still counts as a
                                        // failure. The callbacks get the whole response in string
                                        // form, because there is no specific message to pass.
                                        cb.fail(JsonFieldUtils.asString(json, ""));
                                    }
                                }
                            }
                        } else {
                            for (ResultCallback<LoginParams> cb : drain(loginCallbacks)) {
                                if (cb != null) {
                                    cb.fail(JsonFieldUtils.asString(json, ""));
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // A transport error settles the queue the same way as a rejected response,
                        // but passes the HTTP layer's message instead.
                        loggingIn = false;
                        loginMethodName = null;
                        for (ResultCallback<LoginParams> cb : drain(loginCallbacks)) {
                            if (cb != null) {
                                cb.fail(message);
                            }
                        }
                    }
                });
            }

            @Override
            public void fail(String errorcode) {
                // The channel login failed, so no request was sent to the login server. The queue
                // is failed with the channel's error code.
                loggingIn = false;
                loginMethodName = null;
                for (ResultCallback<LoginParams> cb : drain(loginCallbacks)) {
                    if (cb != null) {
                        cb.fail(errorcode);
                    }
                }
            }
        });
    }

    /**
     * Posts an encrypted order request to /preorder. It succeeds only when the response has code 1
     * and a non-empty preOrderData.orderNo. The callback is called without a null check; the only
     * shown caller, preOrder, passes an anonymous instance.
     */
    private static void requestPreOrderServer(String channel, JsonObject orderInfo, int payType, ResultCallback<String> callback) {
        Logger.debug(LOG_TAG, "requestPreOrderServer:" + channel);
        JsonObject jsonObject = new JsonObject();
        jsonObject.set("gameId", ULConfig.getGameId());
        jsonObject.set("channel", channel);
        jsonObject.set("payType", payType);
        // The order details are nested as a JSON string, not as an object.
        jsonObject.set("orderInfo", orderInfo.toString());
        byte[] body = ULTool.encrypt(jsonObject.toString());
        String url = ULConfig.getOnlineHost() + buildServerPath("/preorder");
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/octet-stream;charset=utf-8");
        headers.put("isEncrypt", "1");
        ULHttpUtil.sendRequest(new ULHttpUtil.HttpRequest(url, headers, body, ULHttpUtil.ULHttpMethod.POST), new ULHttpUtil.ResultCallback.JsonCallback() {

            @Override
            public void onJsonSuccess(JsonValue json) {
                JsonObject jsonObject = JsonFieldUtils.asObject(json, null);
                int code = JsonFieldUtils.getInt(jsonObject, "code", 0);
                // A code of 1 without an orderNo falls through to the failure line below with the
                // full response.
                if (code == 1) {
                    JsonObject preOrderData = JsonFieldUtils.getObject(jsonObject, "preOrderData", null);
                    String orderNo = JsonFieldUtils.getString(preOrderData, "orderNo", "");
                    if (!TextUtils.isEmpty(orderNo)) {
                        callback.onSuccess(orderNo);
                        return;
                    }
                }
                callback.fail(JsonFieldUtils.asString(json, ""));
            }

            @Override
            public void onError(String message) {
                callback.fail(message);
            }
        });
    }

    /**
     * Exchanges the logged-in openId and a server id for an ogUserId at /logingameserver, using
     * the same encrypted-body convention and the same rule: code 1 plus a non-empty ogUserId,
     * otherwise fail with the full response.
     */
    private static void requestLoginGameServer(int serverId, String channel, String openId, ResultCallback<String> callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.set("gameId", ULConfig.getGameId());
        jsonObject.set("channel", channel);
        jsonObject.set("openId", openId);
        jsonObject.set("serverId", serverId);
        jsonObject.set("cv", ULConfig.getCv());
        byte[] body = ULTool.encrypt(jsonObject.toString());
        String url = ULConfig.getOnlineHost() + buildServerPath("/logingameserver");
        Logger.debug(LOG_TAG, "requestLoginGameServer:url:" + url);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/octet-stream;charset=utf-8");
        headers.put("isEncrypt", "1");
        ULHttpUtil.sendRequest(new ULHttpUtil.HttpRequest(url, headers, body, ULHttpUtil.ULHttpMethod.POST), new ULHttpUtil.ResultCallback.JsonCallback() {
            @Override
            public void onJsonSuccess(JsonValue json) {
                JsonObject jsonObject = JsonFieldUtils.asObject(json, null);
                int code = JsonFieldUtils.getInt(jsonObject, "code", 0);
                if (code == 1) {
                    String ogUserId = JsonFieldUtils.getString(jsonObject, "ogUserId", "");
                    if (!TextUtils.isEmpty(ogUserId)) {
                        callback.onSuccess(ogUserId);
                        return;
                    }
                }
                callback.fail(JsonFieldUtils.asString(json, ""));
            }

            @Override
            public void onError(String message) {
                callback.fail(message);
            }
        });
    }

    /**
     * True while one game-server login is in flight. Calls made during that time only add their
     * callback to the queue below.
     */
    private static boolean loginServerLoading = false;
    private static final List<ResultCallback<LoginParams>> loginServerCallbacks = new ArrayList<>();

    /**
     * Has three preconditions, checked in order: the config marks this as an online game, a login
     * result is cached, and serverId is positive. The first one that fails is reported and nothing
     * is queued.
     */
    public static void loginGameServer(int serverId, ResultCallback<LoginParams> callback) {
        if (!JsonFieldUtils.getBoolean(NorroViaManager.sdkConfig, "isOnlineGame", false)) {
            if (callback != null) {
                callback.fail("not online game");
            }
            return;
        }
        if (loginResult == null) {
            if (callback != null) {
                callback.fail("request login firstly");
            }
            return;
        }
        if (serverId <= 0) {
            if (callback != null) {
                callback.fail("serverId必须大于0");
            }
            return;
        }

        // A second call made while the first is in flight joins it. Its own serverId is then
        // ignored: if calls for server 5 and then server 7 overlap, both callbacks get server 5's
        // result.
        loginServerCallbacks.add(callback);
        if (loginServerLoading) {
            Logger.log("doLoginGameServer:正在登录游戏服务器...");
            return;
        }

        loginServerLoading = true;
        // The chosen id is stored before the request and kept whatever the outcome. getServerId,
        // pay and preOrder use it even if this login fails.
        OnlineGameManager.serverId = serverId;
        requestLoginGameServer(serverId, loginResult.getChannel(), loginResult.getOpenId(), new ResultCallback<String>() {

            @Override
            public void onSuccess(String ogUserId) {
                loginServerLoading = false;
                // ogUserId is written into the shared cached LoginParams, so getLoginResult and
                // later pay and preOrder requests carry it.
                loginResult.setOgUserId(ogUserId);
                for (ResultCallback<LoginParams> cb : drain(loginServerCallbacks)) {
                    if (cb != null) {
                        cb.onSuccess(loginResult);
                    }
                }
            }

            @Override
            public void fail(String errorcode) {
                loginServerLoading = false;
                for (ResultCallback<LoginParams> cb : drain(loginServerCallbacks)) {
                    if (cb != null) {
                        cb.fail(errorcode);
                    }
                }
            }
        });
    }

    /**
     * Returns the shared cached instance. It is null until a user login succeeds.
     */
    public static LoginParams getLoginResult() {
        return loginResult;
    }

    private static boolean paying = false;

    /**
     * Only one payment can run at a time. The paying flag is set just before channelSdk.pay, and
     * it is cleared in each of the three outcomes: success, cancel and failure.
     */
    public static void pay(String payId, String orderId, String extra, PayCallback callback) {
        if (paying) {
            if (callback != null) {
                callback.onPayFailure(null, "支付中，请勿重复请求支付");
            }
            return;
        }
        if (payMethods.isEmpty()) {
            if (callback != null) {
                callback.onPayFailure(null, "请先添加支付方法");
            }
            return;
        }

        if (loginResult == null) {
            if (callback != null) {
                callback.onPayFailure(null, "未登录");
            }
            return;
        }
        // The checks run in this order: payId, then orderId, then payInfo. The first one that fails is
        // the only error reported.
        if (TextUtils.isEmpty(payId)) {
            if (callback != null) {
                callback.onPayFailure(null, "payId不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(orderId)) {
            if (callback != null) {
                callback.onPayFailure(null, "orderId不能为空");
            }
            return;
        }
        // payInfo is filled only by a successful getPayInfo, so that call must finish before pay
        // can work.
        if (payInfo == null) {
            if (callback != null) {
                callback.onPayFailure(null, "请先获取计费点信息");
            }
            return;
        }

        // The channel sdk is chosen by the logged-in channel, matched against each registered
        // ChannelSdk's getChannelId.
        String channel = loginResult.getChannel();
        ChannelSdk channelSdk = findPayMethod(channel);
        if (channelSdk != null) {
            // payInfo is keyed by payId. For example,
            // {"p1":{"price":"600","proName":"Gems","payCode":"x"}} lets payId "p1" pass this
            // lookup.
            JsonObject payInfoItem = JsonFieldUtils.getObject(payInfo, payId, null);
            if (payInfoItem == null) {
                if (callback != null) {
                    callback.onPayFailure(null, "payId对应计费点配置不存在:" + payId);
                }
                return;
            }
            String price = JsonFieldUtils.getString(payInfoItem, "price", "");
            String proName = JsonFieldUtils.getString(payInfoItem, "proName", "");
            String payCode = JsonFieldUtils.getString(payInfoItem, "payCode", "");
            // The price must be a non-empty string of digits. isDigitsOnly rejects "-5" and "6.00"
            // here.
            if (TextUtils.isEmpty(price) || !TextUtils.isDigitsOnly(price)) {
                if (callback != null) {
                    callback.onPayFailure(null, "payId对应计费点价格配置错误:" + price);
                }
                return;
            }
            int priceVal;
            // Digit strings can still fail. "3000000000" overflows int and throws, which is caught
            // below, and "0" passes isDigitsOnly but fails the check for less than 1.
            try {
                priceVal = Integer.parseInt(price);
                if (priceVal < 1) {
                    if (callback != null) {
                        callback.onPayFailure(null, "payId对应计费点价格配置错误:" + price);
                    }
                    return;
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onPayFailure(null, "payId对应计费点价格配置错误:" + price);
                }
                return;
            }
            if (TextUtils.isEmpty(proName)) {
                if (callback != null) {
                    callback.onPayFailure(null, "payId对应计费点未配置商品名称:payId=" + payId);
                }
                return;
            }
            // The price goes to the channel as the original string; priceVal only served to
            // validate it.
            GameRole gameRole = new GameRole(payId, payCode, price, proName, proName);
            // This JSON travels with the request as one string. ogUserId is read from the cached
            // login, and serverId is added only after a positive server was chosen.
            JsonObject extraJson = new JsonObject();
            extraJson.set("gameId", ULConfig.getGameId());
            extraJson.set("channelId", ULConfig.getChannelId());
            extraJson.set("uid", loginResult.getOpenId());
            extraJson.set("ogUserId", loginResult.getOgUserId());
            extraJson.set("payId", payId);
            extraJson.set("orderId", orderId);
            extraJson.set("extra",extra);
            if (serverId > 0) {
                extraJson.set("serverId", serverId);
            }
            PayRequest request = new PayRequest(orderId, loginResult.getOpenId(), gameRole, extraJson.toString());
            paying = true;
            channelSdk.pay(request, new PayCallback() {
                @Override
                public void onPaySuccess(OrderInfo order) {
                    paying = false;
                    if (callback != null) {
                        callback.onPaySuccess(order);
                    }
                }

                @Override
                public void onPayCancel(OrderInfo order) {
                    paying = false;
                    if (callback != null) {
                        callback.onPayCancel(order);
                    }
                }

                @Override
                public void onPayFailure(OrderInfo order, String msg) {
                    paying = false;
                    if (callback != null) {
                        callback.onPayFailure(order, msg);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onPayFailure(null, "未找到支付方法");
            }
        }
    }

    /**
     * Gets an order number from the server for a pay point. The checks mirror pay's, but the
     * channel's type must be 0 or 1 and is checked before payId. No flag guards this method, so
     * overlapping calls each send their own request. Each request is reported three times: once
     * before sending, and then as success or failure after the caller's callback has run.
     */
    public static void preOrder(String payId, String extra, ResultCallback<String> callback) {
        Logger.debug(LOG_TAG, "doPreOrder:" + payId);
        if (payMethods.isEmpty()) {
            Logger.debug(LOG_TAG, "请先添加支付方法");
            if (callback != null) {
                callback.fail("请先添加支付方法");
            }
            return;
        }
        if (loginResult == null) {
            Logger.debug(LOG_TAG, "未登录");
            if (callback != null) {
                callback.fail("未登录");
            }
            return;
        }
        if (payInfo == null) {
            Logger.debug(LOG_TAG, "请先获取计费点信息");
            if (callback != null) {
                callback.fail("请先获取计费点信息");
            }
            return;
        }
        String channel = loginResult.getChannel();
        ChannelSdk channelSdk = findPayMethod(channel);
        if (channelSdk != null) {
            int payType = channelSdk.getChannelType();
            // The channel type is sent to the server as payType, and only types 0 and 1 are
            // accepted.
            if (payType != 0 && payType != 1) {
                Logger.debug(LOG_TAG, "不支持payType:" + payType);
                if (callback != null) {
                    callback.fail("不支持payType:" + payType);
                }
                return;
            }
            if (TextUtils.isEmpty(payId)) {
                Logger.debug(LOG_TAG, "payId不能为空:");
                if (callback != null) {
                    callback.fail("payId不能为空");
                }
                return;
            }
            JsonObject payInfoItem = JsonFieldUtils.getObject(payInfo, payId, null);
            if (payInfoItem == null) {
                Logger.debug(LOG_TAG, "payId对应计费点配置不存在:" + payId);
                if (callback != null) {
                    callback.fail("payId对应计费点配置不存在:" + payId);
                }
                return;
            }
            String price = JsonFieldUtils.getString(payInfoItem, "price", "");
            String proName = JsonFieldUtils.getString(payInfoItem, "proName", "");
            if (TextUtils.isEmpty(price) || !TextUtils.isDigitsOnly(price)) {
                Logger.debug(LOG_TAG, "payId对应计费点价格配置错误:" + price);
                if (callback != null) {
                    callback.fail("payId对应计费点价格配置错误:" + price);
                }
                return;
            }
            int priceVal;
            try {
                priceVal = Integer.parseInt(price);
                if (priceVal < 1) {
                    Logger.debug(LOG_TAG, "payId对应计费点价格配置错误:" + price);
                    if (callback != null) {
                        callback.fail("payId对应计费点价格配置错误:" + price);
                    }
                    return;
                }
            } catch (Exception e) {
                Logger.debug(LOG_TAG, "payId对应计费点价格配置错误:" + price);
                if (callback != null) {
                    callback.fail("payId对应计费点价格配置错误:" + price);
                }
                return;
            }
            if (TextUtils.isEmpty(proName)) {
                Logger.debug(LOG_TAG, "payId对应计费点未配置商品名称:payId=" + payId);
                if (callback != null) {
                    callback.fail("payId对应计费点未配置商品名称:payId=" + payId);
                }
                return;
            }
            JsonObject orderInfo = new JsonObject();
            orderInfo.set("price", price);
            orderInfo.set("payId", payId);
            orderInfo.set("proName", proName);
            orderInfo.set("proDesc", proName);
            // Unlike pay, this sends money as the parsed integer, so "600" goes out as 600.
            JsonObject orderServerInfo = new JsonObject();
            orderServerInfo.set("money", priceVal);
            orderServerInfo.set("openId", loginResult.getOpenId());
            orderServerInfo.set("payId", payId);
            orderServerInfo.set("productDesc", proName);
            orderServerInfo.set("productName", proName);
            orderServerInfo.set("cv",ULConfig.getCv());
            orderServerInfo.set("ext",extra);
            // serverId and ogUserId are sent only after a server was chosen. Before that, the
            // order carries neither.
            if (serverId > 0) {
                orderServerInfo.set("serverId", serverId);
                orderServerInfo.set("ogUserId", loginResult.getOgUserId());
            }

            // The openId is captured once, so the before, success and failure reports all name the
            // same user.
            LoginParams tempLoginResult = getLoginResult();
            String tempOpenId = (tempLoginResult != null) ? tempLoginResult.getOpenId() : "";
            ULAccountTask.report(JsonRequests.buildPaymentReport("preorder", payId,"",channel,price,tempOpenId,"","").toString());
            requestPreOrderServer(channel, orderServerInfo, payType, new ResultCallback<String>() {

                @Override
                public void onSuccess(String orderId) {
                    Logger.debug(LOG_TAG, "requestPreOrderServer:success:" + orderId);
                    if (callback != null) {
                        callback.onSuccess(orderId);
                    }
                    // 上报:下单成功
                    ULAccountTask.report(JsonRequests.buildPaymentReport("preorder_success", payId,"",channel,price,tempOpenId,"","").toString());
                }

                @Override
                public void fail(String errorcode) {
                    Logger.debug(LOG_TAG, "requestPreOrderServer:fail:" + errorcode);
                    if (callback != null) {
                        callback.fail(errorcode);
                    }
                    // 上报:下单失败
                    ULAccountTask.report(JsonRequests.buildPaymentReport("preorder_fail",payId,"",channel,price,tempOpenId,"","").toString());
                }
            });
        } else {
            if (callback != null) {
                callback.fail("未找到支付方法,channel:" + channel);
            }
        }
    }

    /**
     * A linear scan that returns the first registered method whose channel id matches, or null.
     * addPayMethod removes duplicates by appId, not channel id, so two methods can share a channel
     * id, and then the one added first wins.
     */
    public static ChannelSdk findPayMethod(String channelId) {
        for (int i = 0; i < payMethods.size(); i++) {
            ChannelSdk method = payMethods.get(i);
            if (TextUtils.equals(method.getChannelId(), channelId)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Empties a callback queue and returns what it held. A caller queued while these callbacks
     * run is left for the next request instead of getting this request's result.
     */
    private static <T> List<T> drain(List<T> queue) {
        // The copy is taken before the queue is cleared, so the returned list survives the clear.
        List<T> taken = new ArrayList<>(queue);
        queue.clear();
        return taken;
    }

    /**
     * Returns the first login method whose accountId equals the given one, or null. addLoginMethod
     * already keeps ids unique.
     */
    private static GameAccount findLoginMethod(String accountId) {
        for (int i = 0; i < loginMethods.size(); i++) {
            GameAccount method = loginMethods.get(i);
            if (TextUtils.equals(method.getAccountId(), accountId)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Returns -1 until a status is known; a shown value of 3 also comes from test mode without any
     * request.
     */
    public static int getCvStatus() {
        return cvStatus;
    }

    /**
     * Merges overlapping status requests in the same way as the login queue.
     */
    private static boolean cvLoading = false;
    private static final List<ResultCallback<Integer>> cvCallbacks = new ArrayList<>();

    /**
     * Calls with an empty channel fail at once without touching the queue. When the config enables
     * online test mode, the status is forced to 3 with no request, so later calls to
     * buildServerPath pick the test path. Otherwise one request runs at a time and every queued
     * callback gets its outcome.
     */
    private static void fetchCvStatus(String channel, ResultCallback<Integer> callback) {
        if (TextUtils.isEmpty(channel)) {
            if (callback != null) {
                callback.fail("渠道信息不能为空");
            }
            return;
        }
        boolean isOnlineTestMode = JsonFieldUtils.getBoolean(NorroViaManager.sdkConfig, "isOnlineTestMode", false);
        if (isOnlineTestMode) {
            cvStatus = 3;
            if (callback != null) {
                callback.onSuccess(cvStatus);
            }
            return;
        }
        cvCallbacks.add(callback);
        if (cvLoading) {
            Logger.warn(LOG_TAG, "getCvStatus:正在获取cv状态");
            return;
        }
        cvLoading = true;
        // The status itself is stored in cvStatus by requestCvStatus before this callback runs;
        // this callback only delivers it to the queue.
        requestCvStatus(channel, new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                cvLoading = false;
                for (ResultCallback<Integer> cb : drain(cvCallbacks)) {
                    if (cb != null) {
                        cb.onSuccess(data);
                    }
                }
            }

            @Override
            public void fail(String errorCode) {
                cvLoading = false;
                for (ResultCallback<Integer> cb : drain(cvCallbacks)) {
                    if (cb != null) {
                        cb.fail(errorCode);
                    }
                }
            }
        });
    }

    /**
     * Asks the server which environment this cv belongs to and stores the answer in cvStatus. The
     * answer "online" maps to 1, "review" to 2 and "test" to 3; any other text, or a non-1 code,
     * maps to 0. A transport error leaves cvStatus as it was.
     */
    private static void requestCvStatus(String channel, ResultCallback<Integer> callback) {
        Logger.warn(LOG_TAG, "requestGetCvStatusServer:" + channel);
        JsonObject jsonObject = new JsonObject();
        jsonObject.set("channel", channel);
        jsonObject.set("gameId", ULConfig.getGameId());
        jsonObject.set("cv", ULConfig.getCv());
        byte[] body = ULTool.encrypt(jsonObject.toString());
        // The request always uses SERVER_PATH and not buildServerPath, because this call is what
        // decides the routing. Status 2 still routes later requests to SERVER_PATH, since
        // buildServerPath only checks for 3.
        String url = ULConfig.getOnlineHost() + SERVER_PATH + "/getcvstatus";
        Map<String, String> headers = new HashMap<>();
        headers.put("isEncrypt", "1");
        headers.put("Content-Type", "application/octet-stream;charset=utf-8");
        ULHttpUtil.sendRequest(new ULHttpUtil.HttpRequest(url, headers, body, ULHttpUtil.ULHttpMethod.POST), new ULHttpUtil.ResultCallback.JsonCallback() {

            @Override
            public void onJsonSuccess(JsonValue json) {
                JsonObject jsonObject = JsonFieldUtils.asObject(json, null);
                int ret = JsonFieldUtils.getInt(jsonObject, "code", 0);
                if (ret == 1) {
                    String status = JsonFieldUtils.getString(jsonObject, "status", "");
                    // A switch on a null String would throw; passing "" as the default covers a
                    // missing status field, which then maps to 0.
                    switch (status) {
                        case "online":
                            cvStatus = 1;
                            break;
                        case "review":
                            cvStatus = 2;
                            break;
                        case "test":
                            cvStatus = 3;
                            break;
                        default:
                            cvStatus = 0;
                            break;
                    }
                    callback.onSuccess(cvStatus);
                } else {
                    // A rejected response resets the status to 0, so buildServerPath falls back to
                    // the production path.
                    cvStatus = 0;
                    callback.fail(JsonFieldUtils.asString(json, ""));
                }
            }

            @Override
            public void onError(String message) {
                callback.fail(message);
            }
        });
    }

    private static boolean noticeLoading = false;
    private static final List<ResultCallback<JsonValue>> noticeCallbacks = new ArrayList<>();

    /**
     * Has no preconditions and no cache. Each call that finds no request in flight sends one, and
     * overlapping calls share its result through the queue.
     */
    public static void getGameNotice(ResultCallback<JsonValue> callback) {
        noticeCallbacks.add(callback);
        if (noticeLoading) {
            Logger.warn(LOG_TAG, "doGetGameNotice:正在获取游戏公告...");
            return;
        }
        noticeLoading = true;
        requestGameNotice(new ResultCallback<JsonValue>() {

            @Override
            public void onSuccess(JsonValue data) {
                noticeLoading = false;
                for (ResultCallback<JsonValue> cb : drain(noticeCallbacks)) {
                    if (cb != null) {
                        cb.onSuccess(data);
                    }
                }
            }

            @Override
            public void fail(String errorcode) {
                noticeLoading = false;
                for (ResultCallback<JsonValue> cb : drain(noticeCallbacks)) {
                    if (cb != null) {
                        cb.fail(errorcode);
                    }
                }
            }
        });
    }

    /**
     * Sends a GET request with query parameters and no body or encryption header. On code 1 it
     * returns the data array, which is empty when that field is missing.
     */
    private static void requestGameNotice(ResultCallback<JsonValue> callback) {
        String gameId = ULConfig.getGameIdString();
        String channelId = ULConfig.getChannelId();
        String cv = ULConfig.getCv();
        String url = String.format("%s%s?gameId=%s&channelId=%s&cv=%s", ULConfig.getOnlineHost(), buildServerPath("/getGameNotice"), gameId, channelId, cv);
        ULHttpUtil.sendRequest(new ULHttpUtil.HttpRequest(url), new ULHttpUtil.ResultCallback.JsonCallback() {
            @Override
            public void onJsonSuccess(JsonValue json) {
                JsonObject jsonObject = JsonFieldUtils.asObject(json, null);
                int code = JsonFieldUtils.getInt(jsonObject, "code", 0);
                if (code == 1) {
                    JsonArray array = JsonFieldUtils.getArray(jsonObject, "data", new JsonArray());
                    callback.onSuccess(array);
                } else {
                    callback.fail(JsonFieldUtils.asString(json, ""));
                }
            }

            @Override
            public void onError(String message) {
                callback.fail(message);
            }
        });
    }

    /**
     * Holds the pay-point table cached by getPayInfo. It stays null after a failure, so the next
     * call tries again.
     */
    private static JsonObject payInfo;
    /**
     * True while the pay-point request is in flight. Calls made during that time only add their
     * callback to the queue below.
     */
    private static boolean payInfoLoading = false;
    private static List<ResultCallback<JsonObject>> payInfoCallbacks = new ArrayList<>();

    /**
     * Answers from the cache first, before any check, so once loaded it no longer needs pay
     * methods or a login. Otherwise it needs a registered pay method and a login whose channel has
     * a matching method, and it merges overlapping requests.
     */
    public static void getPayInfo(ResultCallback<JsonObject> callback) {
        if (payInfo != null) {
            if (callback != null) {
                callback.onSuccess(payInfo);
            }
            return;
        }
        if (payMethods.isEmpty()) {
            if (callback != null) {
                callback.fail("请先添加支付方法");
            }
            return;
        }
        if (loginResult == null) {
            if (callback != null) {
                callback.fail("未登录，无法获取计费点对应渠道信息");
            }
            return;
        }
        String channel = loginResult.getChannel();
        ChannelSdk channelSdk = findPayMethod(channel);
        if (channelSdk != null) {
            payInfoCallbacks.add(callback);
            if (payInfoLoading) {
                Logger.log("doGetOnlinePayInfo:正在获取计费点信息...");
                return;
            }
            payInfoLoading = true;
            // The table is requested for the logged-in channel, so its payId keys are the ones pay
            // and preOrder look up later.
            requestPayInfo(channel, new ResultCallback<JsonObject>() {

                @Override
                public void onSuccess(JsonObject data) {
                    payInfoLoading = false;
                    // The cache is written before the queued callbacks run, so a callback that
                    // calls pay already finds payInfo set.
                    payInfo = data;
                    for (ResultCallback<JsonObject> cb : drain(payInfoCallbacks)) {
                        if (cb != null) {
                            cb.onSuccess(data);
                        }
                    }
                }

                @Override
                public void fail(String errorcode) {
                    payInfoLoading = false;
                    for (ResultCallback<JsonObject> cb : drain(payInfoCallbacks)) {
                        if (cb != null) {
                            cb.fail(errorcode);
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.fail("未找到支付方法或渠道信息:channel:" + channel);
            }
        }
    }

    private static void requestPayInfo(String channel, ResultCallback<JsonObject> callback) {
        // The request body is encrypted and carries only the game id and channel.
        String url = ULConfig.getOnlineHost() + buildServerPath("/getpayinfo");
        JsonObject jsonObject = new JsonObject();
        jsonObject.set("gameId", ULConfig.getGameId());
        jsonObject.set("channel", channel);
        byte[] body = ULTool.encrypt(jsonObject.toString());
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/octet-stream;charset=utf-8");
        headers.put("isEncrypt", "1");
        ULHttpUtil.HttpRequest httpRequest = new ULHttpUtil.HttpRequest(url, headers, body, ULHttpUtil.ULHttpMethod.POST);
        ULHttpUtil.sendRequest(httpRequest, new ULHttpUtil.ResultCallback.JsonCallback() {

            @Override
            public void onJsonSuccess(JsonValue json) {
                JsonObject jsonObject = JsonFieldUtils.asObject(json, null);
                int code = JsonFieldUtils.getInt(jsonObject, "code", 0);
                if (code == 1) {
                    // A code of 1 without a payInfo object yields an empty object. It is still
                    // cached, so every later payId lookup fails with "config not found" until the
                    // process restarts.
                    JsonObject payInfoObj = JsonFieldUtils.getObject(jsonObject, "payInfo", new JsonObject());
                    if (callback != null) {
                        callback.onSuccess(payInfoObj);
                    }
                } else {
                    // The server's msg field is preferred as the error. If it is missing or empty,
                    // the whole response string is used.
                    String msg = JsonFieldUtils.getString(jsonObject, "msg", "");
                    if (TextUtils.isEmpty(msg)) {
                        msg = JsonFieldUtils.asString(json, "");
                    }
                    if (callback != null) {
                        callback.fail(msg);
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.fail(message);
                }
            }
        });
    }

    /**
     * Only status 3 switches paths. For example, "/preorder" becomes "/sdkservertest/preorder"
     * when cvStatus is 3, and "/sdkserver/preorder" for -1, 0, 1 or 2.
     */
    public static String buildServerPath(String path) {
        if (cvStatus == 3) {
            return TEST_SERVER_PATH + path;
        }
        return SERVER_PATH + path;
    }

    /**
     * Duplicates are found by accountId and the first registration is kept. account must be
     * non-null, since its id is read for the log line.
     */
    public static void addLoginMethod(GameAccount account) {
        Logger.debug(LOG_TAG, "addLoginMethod:" + account.getAccountId());
        for (GameAccount method : loginMethods) {
            if (TextUtils.equals(method.getAccountId(), account.getAccountId())) {
                Logger.debug(LOG_TAG, "addLoginMethod:已存在相同登录方法");
                return;
            }
        }
        loginMethods.add(account);
    }

    /**
     * Duplicates are found by appId, not by the channel id that findPayMethod matches on.
     */
    public static void addPayMethod(ChannelSdk channelSdk) {
        Logger.debug(LOG_TAG, "addPayMethod:" + channelSdk.getAppId());
        for (ChannelSdk method : payMethods) {
            if (TextUtils.equals(method.getAppId(), channelSdk.getAppId())) {
                Logger.warn(LOG_TAG, "addPayMethod:已存在相同支付方法");
                return;
            }
        }
        payMethods.add(channelSdk);
    }

    /**
     * Returns -1 until loginGameServer is called with a positive id; the id is set even if that
     * login then fails.
     */
    public static int getServerId() {
        return serverId;
    }

    /**
     * Requires a cached login, since loginResult is read without a check. It looks for the entry
     * whose serverId equals the chosen one. Because the entry's id must be positive, -1 never
     * matches, and the method returns null before a server is chosen.
     */
    public static JsonObject getCurrentServerInfo() {
        JsonArray serverList = loginResult.getServerList();
        if (serverList != null) {
            for (int i = 0; i < serverList.size(); i++) {
                JsonObject serverInfo = JsonFieldUtils.getObjectAt(serverList, i, null);
                if (serverInfo != null) {
                    int serverId = JsonFieldUtils.getInt(serverInfo, "serverId", -1);
                    if (serverId > 0 && serverId == getServerId()) {
                        return serverInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Copies the chosen server's rankMap, with each value turned into its JSON text. A number 5
     * becomes "5", while a string gold becomes "\"gold\"", quotes included. With no chosen server
     * the result is an empty object.
     */
    public static JsonObject getRankMap() {
        JsonObject map = new JsonObject();
        JsonObject serverInfo = getCurrentServerInfo();
        if (serverInfo != null) {
            JsonObject rankMap = JsonFieldUtils.getObject(serverInfo, "rankMap", new JsonObject());
            Iterator<JsonObject.Member> iterator = rankMap.iterator();
            while (iterator.hasNext()) {
                JsonObject.Member member = iterator.next();
                map.set(member.getName(), member.getValue().toString());
            }
        }
        return map;
    }

    /**
     * Every local failure reports the code -1. Once the checks pass, the query and its callback
     * are handed to the channel sdk that matches the logged-in channel.
     */
    public static void queryOrder(String orderId, ErrorCallback callback) {
        if (payMethods.size() == 0) {
            if (callback != null) {
                callback.onError(-1, "请先添加支付方法");
            }
            return;
        }
        if (loginResult == null) {
            if (callback != null) {
                callback.onError(-1, "未登录");
            }
            return;
        }
        if (TextUtils.isEmpty(orderId)) {
            if (callback != null) {
                callback.onError(-1, "orderId不能为空");
            }
            return;
        }
        String channel = loginResult.getChannel();
        ChannelSdk channelSdk = findPayMethod(channel);
        if (channelSdk != null) {
            channelSdk.queryOrder(orderId, callback);
        } else {
            if (callback != null) {
                callback.onError(-1, "未找到订单查询方法:channel:" + channel);
            }
        }
    }
}
