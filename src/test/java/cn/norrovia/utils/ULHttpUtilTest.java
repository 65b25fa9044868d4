/*
 * Tests ULHttpUtil.sendRequest against a local MockWebServer, checking the recorded request and
 * which callback fires. For GET, and for POST with a body, parameters are sent in the query
 * string. For POST without a body, they are sent as a form body. The string, JSON and byte
 * callbacks each receive the parsed response. A null callback is accepted. An empty URL fails
 * before sendRequest returns, and cancelAllCalls ends an in-flight call through onError.
 */
package cn.norrovia.utils;

import static org.junit.Assert.*;

import com.eclipsesource.json.JsonValue;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ULHttpUtilTest {
    /**
     * Started in setUp and shut down in tearDown, so each test sees only the responses it queued.
     */
    private final MockWebServer web = new MockWebServer();
    /**
     * Completed by the text callback; the prefix "string:" or "error:" tells which path ran.
     */
    private final CompletableFuture<Object> result = new CompletableFuture<>();

    @Before
    public void setUp() throws Exception {
        web.start();
    }

    @After
    public void tearDown() throws Exception {
        web.shutdown();
    }

    private String url(String path) {
        return web.url(path).toString();
    }

    /**
     * Waits up to five seconds for the callback to complete result; a callback that never fires
     * fails the test with a timeout instead of hanging it.
     */
    private Object send(ULHttpUtil.HttpRequest request, ULHttpUtil.ResultCallback callback) throws Exception {
        ULHttpUtil.sendRequest(request, callback);
        return result.get(5, TimeUnit.SECONDS);
    }

    private final ULHttpUtil.ResultCallback.StringCallback text = new ULHttpUtil.ResultCallback.StringCallback() {
        public void onStringSuccess(String s) { result.complete("string:" + s); }

        public void onError(String e) { result.complete("error:" + e); }
    };

    @Test
    public void getPostAndFormRequestsReachTheirCallbacks() throws Exception {
        // Responses are served in queue order, one for each of the four requests that expect a
        // reply below.
        web.enqueue(new MockResponse().setBody("s"));
        web.enqueue(new MockResponse().setBody("{\"a\":1}"));
        web.enqueue(new MockResponse().setBody("raw"));
        web.enqueue(new MockResponse().setBody("form"));
        // The value holds an ampersand, so the recorded path proves it was percent-encoded as %26.
        Map<String, String> params = ULHttpUtil.newParamsBuilder().addParam("k", "v&w").getParams();

        assertEquals("string:s", send(new ULHttpUtil.HttpRequest(url("/a?x=1"), null, params, ULHttpUtil.ULHttpMethod.GET), text));
        RecordedRequest r = web.takeRequest();
        // For GET, the parameter is appended after the URL's own query x=1.
        assertEquals("GET /a?x=1&k=v%26w", r.getMethod() + " " + r.getPath());

        // The content type is passed through the header map; the recorded header shows
        // ;charset=utf-8 added to it.
        Map<String, String> json = ULHttpUtil.newParamsBuilder().addParam("Content-Type", ULHttpUtil.APPLICATION_JSON).getParams();
        CompletableFuture<Object> parsed = new CompletableFuture<>();
        ULHttpUtil.sendRequest(new ULHttpUtil.HttpRequest(url("/j"), json, params, "{}".getBytes(), ULHttpUtil.ULHttpMethod.POST),
                new ULHttpUtil.ResultCallback.JsonCallback() {
                    public void onJsonSuccess(JsonValue value) { parsed.complete(value.asObject().getInt("a", 0)); }

                    public void onError(String e) { parsed.complete(e); }
                });
        assertEquals(1, parsed.get(5, TimeUnit.SECONDS));
        r = web.takeRequest();
        // With a body present, the parameters still go into the query string and the body carries
        // only the two bytes {}.
        assertEquals("POST /j?k=v%26w application/json;charset=utf-8 {}", r.getMethod() + " " + r.getPath() + " "
                + r.getHeader("Content-Type") + " " + r.getBody().readUtf8());

        CompletableFuture<Object> bytes = new CompletableFuture<>();
        // Here the third argument is the byte body; with no header map, the content type becomes
        // application/octet-stream with utf-8, and the size 2 matches the two bytes.
        ULHttpUtil.sendRequest(new ULHttpUtil.HttpRequest(url("/b"), null, new byte[]{1, 2}, ULHttpUtil.ULHttpMethod.POST),
                new ULHttpUtil.ResultCallback.BytesCallback() {
                    public void onBytesSuccess(byte[] b) { bytes.complete(new String(b, StandardCharsets.UTF_8)); }

                    public void onError(String e) { bytes.complete(e); }
                });
        assertEquals("raw", bytes.get(5, TimeUnit.SECONDS));
        r = web.takeRequest();
        assertEquals("application/octet-stream;charset=utf-8 2", r.getHeader("Content-Type") + " " + r.getBodySize());

        // Parameters without a body are sent as a form-encoded body, and the path has no query.
        // With a null callback, the test waits on the server instead of a future.
        ULHttpUtil.sendRequest(new ULHttpUtil.HttpRequest(url("/f"), null, params, ULHttpUtil.ULHttpMethod.POST), null);
        r = web.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /f application/x-www-form-urlencoded k=v%26w", r.getMethod() + " " + r.getPath() + " "
                + r.getHeader("Content-Type") + " " + r.getBody().readUtf8());

        // The cast picks the byte-array constructor over the map one; a null body still sends a
        // POST, with a body size of 0.
        ULHttpUtil.sendRequest(new ULHttpUtil.HttpRequest(url("/e"), null, (byte[]) null, ULHttpUtil.ULHttpMethod.POST), null);
        r = web.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /e 0", r.getMethod() + " " + r.getPath() + " " + r.getBodySize());
    }

    @Test
    public void emptyUrlFailsAtOnceAndCancelAllCallsCancels() throws Exception {
        // An empty URL calls onError before sendRequest returns, which is why getNow can read the
        // result without waiting.
        ULHttpUtil.sendRequest(new ULHttpUtil.HttpRequest(""), text);
        assertEquals("error:request or url is null", result.getNow(null));

        CompletableFuture<Object> cancelled = new CompletableFuture<>();
        // NO_RESPONSE holds the connection open, so the call is still in flight when it is
        // cancelled.
        web.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        ULHttpUtil.sendRequest(new ULHttpUtil.HttpRequest(url("/slow")), new ULHttpUtil.ResultCallback.StringCallback() {
            public void onStringSuccess(String s) { cancelled.complete(s); }

            public void onError(String e) { cancelled.complete(e); }
        });
        // Waiting until the server has received the request means cancelAllCalls hits a started
        // call, not one still being sent.
        assertNotNull(web.takeRequest(5, TimeUnit.SECONDS));
        ULHttpUtil.cancelAllCalls();
        // Cancellation reaches onError with a message starting fail:exception msg:.
        assertTrue(cancelled.get(5, TimeUnit.SECONDS).toString().startsWith("fail:exception msg:"));
    }
}
