package cn.norrovia.base.onlinegame;

/**
 * A pay method the game adds through OnlineGameManager.addPayMethod. It is found by channelId;
 * queryOrder(orderId, callback) is the channel's order query.
 */
public interface ChannelSdk {

    String getChannelId();

    String getAppId();

    /**
     * The payType sent to the pre-order server: 0 or 1.
     */
    int getChannelType();

    /**
     * pay answers through PayCallback; queryOrder answers through ErrorCallback.
     */
    void pay(PayRequest request, PayCallback callback);

    void queryOrder(String orderId, ErrorCallback callback);
}
