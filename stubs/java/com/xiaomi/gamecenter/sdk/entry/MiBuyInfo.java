// Stand-in for the game center SDK's purchase request: not the real service. It keeps the product
// code, which tests read.
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
    private String productCode;

    public void setCpOrderId(String cpOrderId) {
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setCount(int count) {
    }

    public String getProductCode() {
        return productCode;
    }
}
