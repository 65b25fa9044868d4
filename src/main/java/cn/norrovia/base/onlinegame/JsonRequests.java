/*
 * Two static builders copy their arguments into a new flat JSON object, one for a token check and
 * one for a payment report. Each key is the parameter's own name, no shared state is read, and
 * every call returns a fresh object.
 */
package cn.norrovia.base.onlinegame;

import com.eclipsesource.json.JsonObject;

/**
 * Request bodies for the SDK server.
 */
public class JsonRequests {

    /**
     * gameId and moreServer are stored as JSON numbers; the other arguments are stored as strings.
     */
    public static JsonObject buildTokenVerify(String token, String channel, int gameId, String cv, int moreServer) {
        JsonObject json = new JsonObject();
        json.set("token", token);
        json.set("channel", channel);
        json.set("gameId", gameId);
        json.set("cv", cv);
        json.set("moreServer", moreServer);
        return json;
    }

    /**
     * Every argument here is a string, price included, so the report carries the price text as the
     * caller holds it.
     */
    public static JsonObject buildPaymentReport(String step, String payId, String orderId, String channel, String price, String openId, String ogUserId, String extra) {
        JsonObject json = new JsonObject();
        json.set("step", step);
        json.set("payId", payId);
        json.set("orderId", orderId);
        json.set("channel", channel);
        json.set("price", price);
        json.set("openId", openId);
        json.set("ogUserId", ogUserId);
        json.set("extra", extra);
        return json;
    }
}
