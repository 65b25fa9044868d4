package cn.norrovia.base.onlinegame;

/**
 * All a ChannelSdk.pay needs: order id, payer openId, the item bought and the extra JSON text, all
 * fixed at construction.
 */
public class PayRequest {

    private final String orderId;
    private final String openId;
    private final GameRole gameRole;
    private final String extra;

    public PayRequest(String orderId, String openId, GameRole gameRole, String extra) {
        this.orderId = orderId;
        this.openId = openId;
        this.gameRole = gameRole;
        this.extra = extra;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOpenId() {
        return openId;
    }

    public GameRole getGameRole() {
        return gameRole;
    }

    /**
     * JSON text: gameId, channelId, uid, ogUserId, payId, orderId, extra and, once a game server
     * is chosen, serverId.
     */
    public String getExtra() {
        return extra;
    }
}
