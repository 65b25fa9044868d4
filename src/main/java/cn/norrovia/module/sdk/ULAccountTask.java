/*
 * Sends module reports to the SDK server. Once init has registered its listener, any payload
 * dispatched on eventULAccountTask is turned into text and POSTed as a JSON body to the configured
 * host's report path. The result is only logged, and nothing is passed back to the sender.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.Logger;
import cn.norrovia.base.ULConfig;
import cn.norrovia.events.EventCenter;
import cn.norrovia.events.EventData;
import cn.norrovia.utils.ULHttpUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends account and payment reports to the SDK server.
 */
public class ULAccountTask {

    private static final String LOG_TAG = "ULAccountTask";

    /**
     * Reports what the modules send on "eventULAccountTask".
     */
    public static void init() {
        // Priority -1 runs ahead of any listener at 0 or above, and consume() then hides the event
        // from them. If init runs twice, the first listener still consumes the event, so only one
        // report is sent.
        EventCenter.getInstance().addEventListener("eventULAccountTask", -1, new EventData.EventListener() {
            @Override
            public void onEvent(EventData eventData) {
                eventData.consume();
                // The payload's toString is sent unchanged, so a null payload throws here.
                report(eventData.data.toString());
            }
        });
    }

    public static void report(String json) {
        String url = ULConfig.getSdkHost() + "/sdkserver/report";
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", ULHttpUtil.APPLICATION_JSON);
        // The body is the text's UTF-8 bytes, matching the JSON content type set above.
        ULHttpUtil.sendRequest(new ULHttpUtil.HttpRequest(url, headers, json.getBytes(StandardCharsets.UTF_8), ULHttpUtil.ULHttpMethod.POST), new ULHttpUtil.ResultCallback.StringCallback() {
            @Override
            public void onStringSuccess(String result) {
                Logger.debug(LOG_TAG, "report:success:" + result);
            }

            @Override
            public void onError(String e) {
                Logger.warn(LOG_TAG, "report:fail:" + e);
            }
        });
    }
}
