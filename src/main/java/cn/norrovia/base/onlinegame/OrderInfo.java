/*
 * Wraps the order id that pay and order-query callbacks hand back.
 */
package cn.norrovia.base.onlinegame;

public class OrderInfo {

    private final String orderId;

    public OrderInfo(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
