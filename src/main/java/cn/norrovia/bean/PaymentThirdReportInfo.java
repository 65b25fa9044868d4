/*
 * Holds the details of one third-party purchase in public fields, which a constructor sets and any
 * caller can read directly. The main constructor takes productType as its third argument, and
 * toString prints all nine fields.
 */
package cn.norrovia.bean;

public class PaymentThirdReportInfo {

    public String productId;

    public String productName;

    public int quantity;

    public double price;

    public String currency;

    public String transactionId;

    public String cpOrderId;

    /**
     * Typed as a plain Object, so any purchase record can be attached; toString shows it through
     * that object's own toString.
     */
    public Object purchase;

    public String productType;

    public PaymentThirdReportInfo(String productId, String productName, String productType, int quantity,
                                  double price, String currency, String transactionId, String cpOrderId, Object purchase
    ) {
        this.productId = productId;
        this.productName = productName;
        this.productType = productType;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.transactionId = transactionId;
        this.cpOrderId = cpOrderId;
        this.purchase = purchase;
    }

    @Override
    public String toString() {
        // Fields appear in the main constructor's parameter order, and the string fields are
        // wrapped in single quotes.
        return "ULPaymentThirdReportInfo{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productType='" + productType + '\'' +
                ", quantity=" + quantity +
                ", price=" + price +
                ", currency='" + currency + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", purchase=" + purchase +
                '}';
    }

    /**
     * Works like the main constructor but takes no productType, so that field stays null.
     */
    @Deprecated
    public PaymentThirdReportInfo(String productId, String productName, int quantity, double price, String currency, String transactionId, String cpOrderId, Object purchase) {
        this.productId = productId;
        this.productName = productName;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.transactionId = transactionId;
        this.cpOrderId = cpOrderId;
        this.purchase = purchase;
    }
}
