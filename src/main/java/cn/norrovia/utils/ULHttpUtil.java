/*
 * Sends asynchronous HTTP requests through one shared OkHttpClient built once at class load with a
 * 5-second connect timeout. A caller describes the call as an HttpRequest, often with a map from
 * ParamsBuilder, and passes it to sendRequest, which turns it into an OkHttp GET or POST.
 * enqueueCall queues the request, and dispatchResponse picks how to decode the body from the
 * callback's subtype. Callbacks run on OkHttp's background threads, not the caller's.
 * cancelAllCalls stops every queued or running call on the shared client, including ones started
 * by other callers.
 */
package cn.norrovia.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.eclipsesource.json.JsonValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ULHttpUtil {

	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String TEXT_PLAIN = "text/plain;charset=utf-8";
	public static final String APPLICATION_JSON = "application/json;charset=utf-8";
	public static final String OCTET_STREAM = "application/octet-stream;charset=utf-8";

	public static final String CONTENT_TYPE_KEY = "Content-Type";


    /**
     * Decoding is chosen by interface in dispatchResponse: StringCallback gets the body text,
     * JsonCallback gets a parsed JsonValue, and any other callback, BytesCallback included, gets
     * the raw bytes as its result.
     */
    public interface ResultCallback<R> {

		void onSuccess(R result);

		void onError(String message);

		interface BytesCallback extends ResultCallback<byte[]> {

			@Override
			default void onSuccess(byte[] bytes) {
				onBytesSuccess(bytes);
			}

			void onBytesSuccess(byte[] bytes);
		}

		interface JsonCallback extends ResultCallback {
			@Override
			default void onSuccess(Object result) {
				onJsonSuccess((JsonValue) result);
			}

			void onJsonSuccess(JsonValue value);

		}

		interface StringCallback extends ResultCallback {
			@Override
			default void onSuccess(Object result) {
				onStringSuccess((String) result);
			}

			void onStringSuccess(String result);

		}
	}

    /**
     * Affects every caller of the shared client; a cancelled call reports through its callback's
     * onError, since OkHttp fails it via onFailure.
     */
    public static void cancelAllCalls() {
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : httpClient.dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    private static OkHttpClient httpClient;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS);
        httpClient = builder.build();
    }

    /**
     * Keys and values are URL-encoded. For example, "a.com/x" with {k=v, n=a&b} becomes
     * "a.com/x?k=v&n=a%26b" in HashMap iteration order.
     */
    private static String buildUrlWithParams(String url, Map<String, String> params) {

		// An empty, non-null map still appends the separator, so "a.com/x" becomes "a.com/x?".
		if (params == null) {
			return url;
		}

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(url);
		if (!url.contains("?")) {
			urlBuilder.append("?");
		} else {
			urlBuilder.append("&");
		}
		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> item = it.next();
			String key = item.getKey();
			String value = item.getValue();
			urlBuilder.append(Uri.encode(key));
			urlBuilder.append("=");
			urlBuilder.append(Uri.encode(value));
			if (it.hasNext()) {
				urlBuilder.append("&");
			}
		}
		return urlBuilder.toString();
	}

    private static RequestBody createRequestBody(String contentType, byte[] body) {
		// A type string OkHttp cannot parse gives a body with no media type.
		return RequestBody.create(MediaType.parse(TextUtils.isEmpty(contentType) ? OCTET_STREAM : contentType), body);
	}

    /**
     * Validation failure is reported synchronously on the caller's thread; responses and network
     * failures arrive later on an OkHttp thread.
     */
    public static void sendRequest(final HttpRequest request, final ResultCallback callback) {
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            if (callback != null) {
                callback.onError("request or url is null");
            }
            return;
        }
        Request.Builder builder = new Request.Builder();
        String url = request.getUrl();
        Map<String, String> headerMap = request.getHeaders();
        if (headerMap != null) {
            for (Map.Entry<String, String> item : headerMap.entrySet()) {
                builder.addHeader(item.getKey(), item.getValue());
            }
        }
        // A null method fails this test and is sent as POST; a body on a GET request is ignored.
        if (request.getMethod() == ULHttpMethod.GET) {
            builder.get();
            if (request.getParams() != null) {
                // The request's own url is left as it is, so sending it again adds the params once.
                url = buildUrlWithParams(url, request.getParams());
            }
        } else {
			// Any non-GET method is sent as POST. A body takes precedence over params, and params
			// then go into the URL. With neither, the POST has an empty body.
			byte[] bodyBytes = request.body;
			RequestBody requestBody = createRequestBody(null, new byte[0]);
			if (bodyBytes != null) {
				String contentType = null;
				if (headerMap != null) {
					// The lookup is case-sensitive: a header written "content-type" is still sent
					// but does not type the body, which then falls back to octet-stream.
					contentType = headerMap.get(CONTENT_TYPE_KEY);
				}
				requestBody = createRequestBody(contentType, request.body);
				// with a raw body, params go into the query string
				if (request.getParams() != null) {
					url = buildUrlWithParams(url, request.getParams());
				}
			} else {
				if (request.getParams() != null) {
					// Params become a form-urlencoded body in the map's iteration order.
					FormBody.Builder formBuilder = new FormBody.Builder();
					for (Map.Entry<String, String> item : request.getParams().entrySet()) {
						formBuilder.add(item.getKey(), item.getValue());
					}
					requestBody = formBuilder.build();
				}
			}
			builder.post(requestBody);
        }
		enqueueCall(url, builder, callback);
    }

    private static void enqueueCall(final String url, Request.Builder builder, ResultCallback callback) {
        // Uses the url built in sendRequest, which may carry the params, rather than
        // request.getUrl().
        final Request request = builder.url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError("fail:exception msg:" + e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                dispatchResponse(response, callback);
                // Closed after dispatch even when no callback was given, which releases the
                // connection.
                response.close();
            }
        });
    }

    private static void dispatchResponse(Response response, ResultCallback callback) {

        if (callback != null) {
            if (response.isSuccessful()) {
                try {
					// An exception thrown from the callback's own onSuccess lands in the catch
					// below and is reported through onError, so one response can reach both
					// methods.
					if (callback instanceof ResultCallback.StringCallback) {
						String result = response.body().string();
                        callback.onSuccess(result);
                    } else if (callback instanceof ResultCallback.JsonCallback) {
						String result = response.body().string();
						JsonValue jsonValue = JsonFieldUtils.parseJson(result);
						if (jsonValue != null) {
							callback.onSuccess(jsonValue);
						} else {
							// The raw text is carried in the message.
							callback.onError("result can not parse to json:" + result);
						}
					} else {
						callback.onSuccess(response.body().bytes());
                    }
                } catch (Exception e) {
                    callback.onError("fail:exception msg:" + e.getMessage());
                }
            } else {
                String errorMsg = "";
                try {
                    errorMsg = response.body().string();
                } catch (Exception e) {
                    // body stays empty when it cannot be read
                }
                // A 404 with reason Not Found and body "gone" gives "fail:response msg:code =
                // 404,msg =Not Found,body=gone"; an unreadable body leaves body= empty.
                callback.onError("fail:response msg:" + "code = " + response.code() + ",msg =" + response.message() + ",body" + "=" + errorMsg);
            }
        }

    }

	public static class ParamsBuilder {
		/**
		 * A HashMap, so a repeated key keeps its last value and param order in URLs and form
		 * bodies is unspecified; getParams hands out this live map.
		 */
		Map<String, String> params = new HashMap<>();

		public Map<String, String> getParams() {
			return params;
		}

		public ParamsBuilder addParam(String key, String value) {
			params.put(key, value);
			return this;
		}

	}

    public enum ULHttpMethod {
		POST,
		GET
	}

	/**
	 * fullUrl is fixed at construction: setUrl and setParams change what sendRequest sends but not
	 * getFullUrl. body has no setter and is read directly by sendRequest.
	 */
	public static class HttpRequest {
		private Map<String, String> headers;
		private Map<String, String> params;
		private byte[] body;
		private ULHttpMethod method = ULHttpMethod.GET;
		private String url;
		private String fullUrl;

		public HttpRequest(String url) {
			this(url,null,(Map<String, String>) null,ULHttpMethod.GET);
		}

		public HttpRequest(String url, Map<String, String> headMap, Map<String, String> param, ULHttpMethod method) {
			this.url = url;
			this.headers = headMap;
			this.params = param;
			this.method = method;
			this.fullUrl = buildUrlWithParams(url, params);
		}

		public HttpRequest(String url, Map<String, String> headMap, byte[] body, ULHttpMethod method) {
			this.url = url;
			this.headers = headMap;
			this.body = body;
			this.method = method;
			// Params stay null here, so fullUrl is the plain url.
			this.fullUrl = url;
		}

		public HttpRequest(String url, Map<String, String> headMap, Map<String, String> param, byte[] body, ULHttpMethod method) {
			this.url = url;
			this.headers = headMap;
			this.params = param;
			this.body = body;
			this.method = method;
			this.fullUrl = buildUrlWithParams(url, params);
		}

		public String getFullUrl() {
			return fullUrl;
		}

		public Map<String, String> getHeaders() {
			return headers;
		}

		public ULHttpMethod getMethod() {
			return method;
		}

		public Map<String, String> getParams() {
			return params;
		}

		public String getUrl() {
			return url;
		}

		public void setHeaders(Map<String, String> headers) {
			this.headers = headers;
		}

		public void setMethod(ULHttpMethod method) {
			this.method = method;
		}

		public void setParams(Map<String, String> params) {
			this.params = params;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	public static ParamsBuilder newParamsBuilder() {
		return new ParamsBuilder();
	}

	/**
	 * Identical to newParamsBuilder; whether the map becomes a form body or a query string is
	 * decided by method and body in sendRequest.
	 */
	public static ParamsBuilder newFormBuilder() {
		return new ParamsBuilder();
	}
}
