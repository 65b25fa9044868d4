package cn.norrovia.base.onlinegame;

/**
 * Answer of an order query.
 */
public interface ErrorCallback {

    void onError(int code, String msg);

    /**
     * Called with the queried order when the query succeeds.
     */
    void onSuccess(OrderInfo order);
}
