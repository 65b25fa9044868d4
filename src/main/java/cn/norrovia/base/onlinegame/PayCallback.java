package cn.norrovia.base.onlinegame;

public interface PayCallback {

    /**
     * Success and cancel always carry the order; failure may not.
     */
    void onPaySuccess(OrderInfo order);

    void onPayCancel(OrderInfo order);

    /**
     * order is null when the request was refused before it reached the channel.
     */
    void onPayFailure(OrderInfo order, String msg);
}
