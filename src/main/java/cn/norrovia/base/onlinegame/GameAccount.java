package cn.norrovia.base.onlinegame;

import app.callbacks.ResultCallback;

import com.eclipsesource.json.JsonObject;

/**
 * A login method the game adds through OnlineGameManager.addLoginMethod: it signs the user in
 * and hands back the token that the SDK server exchanges for an openId.
 */
public abstract class GameAccount {

    public abstract String getAccountId();

    public abstract String getChannel();

    public abstract void login(ResultCallback<Token> callback);

    /**
     * Builds a new object on each call, holding only accountId and channel; no token goes into it.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.set("accountId", getAccountId());
        json.set("channel", getChannel());
        return json;
    }
}
