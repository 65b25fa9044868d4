/*
 * Tests the OnlineGameManager flows for login, game-server login, pay info, pay, pre-order,
 * notices and order queries. They run against a local SdkServer that reads encrypted bodies with
 * the config's encrypt_key and records every request path. Account and Channel are scripted login
 * and pay methods: Account can hold its callback until the test answers it, and Channel only
 * records the pay request. setUp clears the manager's static fields, reloads the config and points
 * both hosts at a new server. Each helper wraps a callback into a future and waits on it.
 */
package cn.norrovia.base.onlinegame;

import static org.junit.Assert.*;

import app.callbacks.ResultCallback;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineGameManagerTest {
    private SdkServer server;
    private JsonObject config;
    private final Channel channel = new Channel("ch-a");

    /**
     * Scripted login method. A null token makes login fail, and defer keeps the callback in
     * pending until answer() is called, which lets a test start overlapping logins.
     */
    static class Account extends GameAccount {
        final String id, channel, token;
        boolean defer;
        ResultCallback<Token> pending;

        Account(String id, String channel, String token) {
            this.id = id;
            this.channel = channel;
            this.token = token;
        }

        public String getAccountId() { return id; }

        public String getChannel() { return channel; }

        public void login(ResultCallback<Token> callback) {
            pending = callback;
            if (!defer) answer();
        }

        void answer() {
            if (token == null) pending.fail("sdk login failed");
            else pending.onSuccess(new Token(token));
        }
    }

    /**
     * Records the last pay request and callback without answering them; queryOrder answers at once
     * with an order of the same id.
     */
    static class Channel implements ChannelSdk {
        final String id;
        PayRequest request;
        PayCallback payCallback;
        String queried;

        Channel(String id) { this.id = id; }

        public String getChannelId() { return id; }

        public String getAppId() { return "app-" + id; }

        public int getChannelType() { return 0; }

        public void pay(PayRequest request, PayCallback callback) {
            this.request = request;
            payCallback = callback;
        }

        public void queryOrder(String orderId, ErrorCallback callback) {
            queried = orderId;
            callback.onSuccess(new OrderInfo(orderId));
        }
    }

    @Before
    public void setUp() throws Exception {
        for (Field f : OnlineGameManager.class.getDeclaredFields()) {
            // && binds before ||, so this skips every instance field and only those static fields
            // that are both final and of type String.
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) && f.getType() == String.class) continue;
            f.setAccessible(true);
            // Static lists are emptied in place, which also works on final ones. Booleans become
            // false, ints -1 and all other fields null.
            if (f.get(null) instanceof List) ((List<?>) f.get(null)).clear();
            else if (f.getType() == boolean.class) f.setBoolean(null, false);
            else if (f.getType() == int.class) f.setInt(null, -1);
            else f.set(null, null);
        }
        ULConfig.load(RuntimeEnvironment.getApplication());
        config = ULConfig.getConfig();
        NorroViaManager.sdkConfig = config;
        // The server gets the same encrypt_key the SDK encrypts with, so it can read request
        // bodies; the last test starts one with a different key.
        server = new SdkServer(0, config.getString("encrypt_key", ""));
        server.start();
        hosts(server.getUrl());
        // These values override the loaded ones for every test; tests then switch isOnlineGame, cv
        // or channel_id to reach other branches.
        config.set("cv", "1.0.0").set("channel_id", "ch-a").set("isOnlineGame", false).set("isOnlineTestMode", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Stops the server and repeats setUp, giving a test fresh static state and a fresh server
     * halfway through.
     */
    private void restart() throws Exception {
        tearDown();
        setUp();
    }

    private void hosts(String url) {
        config.set("sdk_host", url).set("online_host", url);
    }

    /**
     * A failure completes the future with the text "fail:" plus its message, so assertions compare
     * plain strings; a success completes it with the result object.
     */
    static <T> ResultCallback<T> to(CompletableFuture<Object> f) {
        return new ResultCallback<T>() {
            public void onSuccess(T result) { f.complete(result); }

            public void fail(String message) { f.complete("fail:" + message); }
        };
    }

    /**
     * A callback that never fires ends in a TimeoutException after five seconds instead of hanging
     * the test.
     */
    static Object get(CompletableFuture<Object> f) throws Exception {
        return f.get(5, TimeUnit.SECONDS);
    }

    static Object login(String accountId) throws Exception {
        CompletableFuture<Object> f = new CompletableFuture<>();
        OnlineGameManager.login(accountId, to(f));
        return get(f);
    }

    /**
     * The account id is built from the token: token-a, for example, registers acc-token-a on
     * channel ch-a.
     */
    static Object loginWith(String token) throws Exception {
        OnlineGameManager.addLoginMethod(new Account("acc-" + token, "ch-a", token));
        return login("acc-" + token);
    }

    static Object payInfo() throws Exception {
        CompletableFuture<Object> f = new CompletableFuture<>();
        OnlineGameManager.getPayInfo(to(f));
        return get(f);
    }

    static Object pay(String payId, String ext) throws Exception {
        CompletableFuture<Object> f = new CompletableFuture<>();
        OnlineGameManager.pay(payId, ext, "ex", new PayCallback() {
            public void onPaySuccess(OrderInfo order) { f.complete(order); }

            public void onPayCancel(OrderInfo order) { f.complete("cancel"); }

            public void onPayFailure(OrderInfo order, String msg) { f.complete("fail:" + msg); }
        });
        // Checks that fail call back synchronously, so their result is returned. A pay that
        // reached Channel.pay stays pending, and the future itself is returned for the test to
        // complete.
        return f.isDone() ? get(f) : f;
    }

    static Object loginServer(int serverId) throws Exception {
        CompletableFuture<Object> f = new CompletableFuture<>();
        OnlineGameManager.loginGameServer(serverId, to(f));
        return get(f);
    }

    @Test
    public void loginExchangesTokenOnceForConcurrentCallers() throws Exception {
        Account a = new Account("acc-a", "ch-a", "token-a");
        a.defer = true;
        OnlineGameManager.addLoginMethod(a);
        OnlineGameManager.addLoginMethod(new Account("acc-b", "ch-a", "token-b"));
        CompletableFuture<Object> first = new CompletableFuture<>(), second = new CompletableFuture<>();
        OnlineGameManager.login("acc-a", to(first));
        OnlineGameManager.login("acc-a", to(second));
        // While acc-a is still logging in, any other login method is refused at once.
        assertTrue(login("acc-b").toString().startsWith("fail:不允许登录过程中调用其它登录方法"));
        // Answering once completes both waiting callers with the same LoginParams object.
        a.answer();
        LoginParams p = (LoginParams) get(first);
        assertSame(p, get(second));
        assertEquals("open-a", p.getOpenId());
        assertEquals("key-ch-a-open-a", p.getUserLoginKey());
        assertEquals("ch-a", p.getChannel());
        assertEquals(2, p.getServerList().size());
        assertNull(p.getOgUserId());
        // After the success, logging in with acc-b returns the cached params instead of running
        // its own token exchange.
        assertSame(p, login("acc-b"));
        // A single userlogin request in total shows the token was exchanged once for both callers
        // and never for acc-b.
        assertEquals(List.of("/sdkserver/userlogin"), server.getRequests());
    }

    @Test
    public void loginFailures() throws Exception {
        // With no login method registered, the call fails before any lookup.
        assertEquals("fail:请先添加登录方法", login("acc-a"));
        OnlineGameManager.addLoginMethod(new Account("acc-t", "ch-a", null));
        assertEquals("fail:未找到登录方法:nobody", login("nobody"));
        assertEquals("fail:sdk login failed", login("acc-t"));
        assertTrue(loginWith("token-unbound").toString().contains("account not bound"));
        assertTrue(loginWith("token-bad").toString().contains("token invalid"));
        // Failed logins leave no stored result.
        assertNull(OnlineGameManager.getLoginResult());
        config.set("isOnlineGame", true).set("cv", "9.9");
        // With isOnlineGame set, a cv the server does not know fails the login and leaves the cv
        // status at 0.
        assertTrue(loginWith("token-a").toString().contains("unknown cv"));
        assertEquals(0, OnlineGameManager.getCvStatus());
    }

    @Test
    public void cvStatusTestRoutesLaterPathsToTestServer() throws Exception {
        // For cv 1.0.2 the server answers status 3, and later paths then go under /sdkservertest.
        config.set("isOnlineGame", true).set("cv", "1.0.2");
        assertTrue(loginWith("token-a") instanceof LoginParams);
        assertEquals(3, OnlineGameManager.getCvStatus());
        assertEquals(List.of("/sdkserver/getcvstatus", "/sdkservertest/userlogin"), server.getRequests());
        assertEquals("open-a@1", ((LoginParams) loginServer(1)).getOgUserId());
        assertEquals("/sdkservertest/logingameserver", server.getRequests().get(2));

        restart();
        // With isOnlineTestMode set, the status request is skipped entirely, the status is 3 and
        // login goes straight to the test path.
        config.set("isOnlineGame", true).set("isOnlineTestMode", true);
        assertTrue(loginWith("token-a") instanceof LoginParams);
        assertEquals(3, OnlineGameManager.getCvStatus());
        assertEquals(List.of("/sdkservertest/userlogin"), server.getRequests());
    }

    @Test
    public void loginGameServerFillsOgUserIdAndServerInfo() throws Exception {
        // The checks run in this order: the online-game flag, a prior login, then a serverId
        // greater than 0.
        assertEquals("fail:not online game", loginServer(1));
        config.set("isOnlineGame", true);
        assertEquals("fail:request login firstly", loginServer(1));
        LoginParams p = (LoginParams) loginWith("token-a");
        assertEquals("fail:serverId必须大于0", loginServer(0));
        // A success returns the login's own LoginParams object, filled in place with an ogUserId
        // of the form openId@serverId.
        assertSame(p, loginServer(1));
        assertEquals("open-a@1", p.getOgUserId());
        assertEquals("S1", OnlineGameManager.getCurrentServerInfo().getString("name", ""));
        // The rank map keeps the embedded quotes of the title value, escaped in the JSON text.
        assertEquals("{\"level\":\"5\",\"title\":\"\\\"king\\\"\"}", OnlineGameManager.getRankMap().toString());
    }

    @Test
    public void payInfoPayPreOrderAndQuery() throws Exception {
        config.set("isOnlineGame", true);
        OnlineGameManager.addPayMethod(channel);
        loginWith("token-a");
        JsonObject info = (JsonObject) payInfo();
        // Pay info is fetched once, and the same object is handed out again.
        assertSame(info, payInfo());
        assertEquals("600", info.get("p1").asObject().getString("price", ""));

        // The pay stays pending because the channel holds the callback, and a second pay before it
        // ends is refused.
        CompletableFuture<?> paid = (CompletableFuture<?>) pay("p1", "ord-1");
        assertEquals("fail:支付中，请勿重复请求支付", pay("p1", "ord-2"));
        GameRole role = channel.request.getGameRole();
        assertEquals(List.of("ord-1", "open-a", "p1", "code1", "600", "60 gems", "60 gems"), List.of(channel.request.getOrderId(),
                channel.request.getOpenId(), role.getPayId(), role.getPayCode(), role.getPrice(), role.getProName(), role.getProDesc()));
        JsonObject extra = Json.parse(channel.request.getExtra()).asObject();
        assertEquals("ch-a", extra.getString("channelId", ""));
        assertEquals("ord-1", extra.getString("orderId", ""));
        assertEquals("ex", extra.getString("extra", ""));
        // Before any game-server login, the extra JSON carries no serverId.
        assertNull(extra.get("serverId"));
        channel.payCallback.onPaySuccess(new OrderInfo("ord-1"));
        assertEquals("ord-1", ((OrderInfo) paid.get(5, TimeUnit.SECONDS)).getOrderId());

        // After a game-server login, later pay requests carry that server's id and ogUserId.
        loginServer(2);
        pay("p1", "ord-3");
        extra = Json.parse(channel.request.getExtra()).asObject();
        assertEquals(2, extra.getInt("serverId", 0));
        assertEquals("open-a@2", extra.getString("ogUserId", ""));

        CompletableFuture<Object> order = new CompletableFuture<>();
        OnlineGameManager.preOrder("p1", "x", to(order));
        assertEquals("order-1-p1", get(order));
        // Reports reach the server in the background, so the test polls up to 100 times at 50 ms,
        // five seconds in all, until both have arrived.
        for (int i = 0; i < 100 && server.getReports().size() < 2; i++) Thread.sleep(50);
        List<String> steps = new ArrayList<>();
        for (JsonValue value : server.getReports()) {
            JsonObject report = value.asObject();
            assertEquals("open-a|p1|600|ch-a", report.getString("openId", "") + "|" + report.getString("payId", "")
                    + "|" + report.getString("price", "") + "|" + report.getString("channel", ""));
            steps.add(report.getString("step", ""));
        }
        // Arrival order is not fixed, so the steps are sorted before comparing.
        Collections.sort(steps);
        assertEquals(List.of("preorder", "preorder_success"), steps);
        // The pre-order reused the cached pay info rather than fetching it again.
        assertEquals(1, Collections.frequency(server.getRequests(), "/sdkserver/getpayinfo"));

        CompletableFuture<Object> query = new CompletableFuture<>();
        OnlineGameManager.queryOrder("ord-1", new ErrorCallback() {
            public void onError(int code, String msg) { query.complete(msg); }

            public void onSuccess(OrderInfo order) { query.complete(order.getOrderId()); }
        });
        assertEquals("ord-1", get(query));
        // The query is passed on to the pay method, which answered with the same order id.
        assertEquals("ord-1", channel.queried);
    }

    @Test
    public void payChecksRunInOrder() throws Exception {
        // Each assertion meets the next check in the chain. The order is: pay method, login, pay
        // info for the login's channel, then payId, orderId, fetched pay info, a known payId,
        // price and product name.
        assertEquals("fail:请先添加支付方法", pay("p1", "o"));
        OnlineGameManager.addPayMethod(channel);
        assertEquals("fail:未登录", pay("p1", "o"));
        OnlineGameManager.addPayMethod(new Channel("ch-b"));
        OnlineGameManager.addLoginMethod(new Account("acc-b", "ch-b", "token-b"));
        login("acc-b");
        // The server gives no pay info for ch-b, the channel of this login.
        assertEquals("fail:no pay info for channel ch-b", payInfo());
        restart();
        OnlineGameManager.addPayMethod(channel);
        loginWith("token-a");
        assertEquals("fail:payId不能为空", pay("", "o"));
        assertEquals("fail:orderId不能为空", pay("p1", ""));
        assertEquals("fail:请先获取计费点信息", pay("p1", "o"));
        payInfo();
        assertEquals("fail:payId对应计费点配置不存在:p9", pay("p9", "o"));
        // A price of 0 and a price of 6.5 both count as misconfigured.
        assertEquals("fail:payId对应计费点价格配置错误:0", pay("p2", "o"));
        assertEquals("fail:payId对应计费点价格配置错误:6.5", pay("p3", "o"));
        assertEquals("fail:payId对应计费点未配置商品名称:payId=p4", pay("p4", "o"));
        // None of the failed calls reached the pay method.
        assertNull(channel.request);
    }

    @Test
    public void noticeSharesOneRequestAndLoginMethodsAreListed() throws Exception {
        CompletableFuture<Object> a = new CompletableFuture<>(), b = new CompletableFuture<>(), none = new CompletableFuture<>();
        // Holding the server keeps the first request open, so the second call starts while it is
        // still pending.
        server.hold();
        OnlineGameManager.getGameNotice(to(a));
        OnlineGameManager.getGameNotice(to(b));
        server.release();
        assertEquals("[{\"title\":\"hello\",\"content\":\"welcome\"}]", get(a).toString());
        // Both callers receive the same array from a single request.
        assertSame(get(a), get(b));
        assertEquals(List.of("/sdkserver/getGameNotice"), server.getRequests());
        config.set("channel_id", "ch-x");
        OnlineGameManager.getGameNotice(to(none));
        // For channel ch-x the notice list is empty.
        assertEquals("[]", get(none).toString());

        OnlineGameManager.addLoginMethod(new Account("acc-a", "ch-a", "t"));
        OnlineGameManager.addLoginMethod(new Account("acc-b", "ch-b", "t"));
        // A second registration with an existing accountId is not listed, and the first one stays.
        OnlineGameManager.addLoginMethod(new Account("acc-a", "ch-z", "t"));
        assertEquals("[{\"accountId\":\"acc-a\",\"channel\":\"ch-a\"},{\"accountId\":\"acc-b\",\"channel\":\"ch-b\"}]",
                OnlineGameManager.getLoginMethodsInfo().toString());
    }

    @Test
    public void encryptedBodiesNeedTheKeyAndBadAnswersFail() throws Exception {
        server.stop();
        server = new SdkServer(0, "wrong-key-16byte");
        server.start();
        hosts(server.getUrl());
        OnlineGameManager.addPayMethod(channel);
        loginWith("token-a");
        String error = payInfo().toString();
        // The doubled fail: prefix comes from the manager's own message being wrapped again by
        // to().
        assertTrue(error, error.startsWith("fail:fail:response msg:code = 400") && error.contains("bad request"));

        MockWebServer web = new MockWebServer();
        // A body that is not JSON must fail with the raw text in the message.
        web.enqueue(new MockResponse().setBody("<html>"));
        web.start();
        // The mock url's trailing slash is removed, so the host is given without one.
        hosts(web.url("").toString().replaceAll("/$", ""));
        CompletableFuture<Object> notice = new CompletableFuture<>();
        OnlineGameManager.getGameNotice(to(notice));
        assertEquals("fail:result can not parse to json:<html>", get(notice));
        web.shutdown();
    }
}
