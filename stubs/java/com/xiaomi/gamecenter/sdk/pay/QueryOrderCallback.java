// Stand-in for the game center SDK's order query callback: not the real service.
package com.xiaomi.gamecenter.sdk.pay;

public interface QueryOrderCallback {
    void queryResult(String orderStatus);

    void onError(int code);
}
