/*
 * Holds the result of one login. openId, login key, channel and server list are fixed at
 * construction. ogUserId is the one value with a setter, so it can be filled in after the object
 * is cached.
 */
package cn.norrovia.base.onlinegame;

import com.eclipsesource.json.JsonArray;

/**
 * The cached login result. ogUserId stays null until loginGameServer succeeds.
 */
public class LoginParams {

    private final String openId;
    /**
     * The only non-final field; setOgUserId writes it after construction.
     */
    private String ogUserId;
    private final String userLoginKey;
    private final String channel;
    /**
     * The array reference is kept as passed, so later changes to that array show through
     * getServerList.
     */
    private final JsonArray serverList;

    public LoginParams(String openId, String ogUserId, String userLoginKey, String channel, JsonArray serverList) {
        this.openId = openId;
        this.ogUserId = ogUserId;
        this.userLoginKey = userLoginKey;
        this.channel = channel;
        this.serverList = serverList;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOgUserId() {
        return ogUserId;
    }

    public void setOgUserId(String ogUserId) {
        this.ogUserId = ogUserId;
    }

    public String getUserLoginKey() {
        return userLoginKey;
    }

    public String getChannel() {
        return channel;
    }

    public JsonArray getServerList() {
        return serverList;
    }
}
