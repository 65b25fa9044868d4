/*
 * Immutable holder for one pay item's ids, price and product texts. The constructor sets them once
 * and the getters read them back. It travels inside a PayRequest to a ChannelSdk's pay method.
 */
package cn.norrovia.base.onlinegame;

/**
 * The pay item being bought; price is in fen, as digits.
 */
public class GameRole {

    private final String payId;
    private final String payCode;
    private final String price;
    private final String proName;
    private final String proDesc;

    /**
     * No argument is checked, so nulls or non-digit prices pass through exactly as given.
     */
    public GameRole(String payId, String payCode, String price, String proName, String proDesc) {
        this.payId = payId;
        this.payCode = payCode;
        this.price = price;
        this.proName = proName;
        this.proDesc = proDesc;
    }

    public String getPayId() {
        return payId;
    }

    public String getPayCode() {
        return payCode;
    }

    public String getPrice() {
        return price;
    }

    public String getProName() {
        return proName;
    }

    public String getProDesc() {
        return proDesc;
    }
}
