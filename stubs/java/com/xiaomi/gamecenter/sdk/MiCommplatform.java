// Stand-in for the game center SDK's entry point: not the real service. Sign-in answers success
// with a stand-in account, billing answers unpaid (-18003, "WAIT_BUYER_PAY") and the exit dialog
// answers 10001, unless a test set another result. Every answer is posted on the main looper.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.pay.QueryOrderCallback;

public class MiCommplatform {
    public static final String STAND_IN_UID = "10000001";
    public static final String STAND_IN_NAME = "stand-in player";

    private static final MiCommplatform INSTANCE = new MiCommplatform();

    private static int loginResult;
    private static int payResult;
    private static String orderStatus;
    private static int exitCode;

    // What the callers did, for tests to assert on.
    public static int loginCalls;
    public static int payCalls;
    public static MiBuyInfo lastBuyInfo;

    static {
        reset();
    }

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    /**
     * Restores the default answers and clears the records.
     */
    public static void reset() {
        loginResult = 0;
        payResult = -18003;
        orderStatus = "WAIT_BUYER_PAY";
        exitCode = 10001;
        loginCalls = 0;
        payCalls = 0;
        lastBuyInfo = null;
    }

    public static void setLoginResult(int code) {
        loginResult = code;
    }

    public static void setPayResult(int code) {
        payResult = code;
    }

    public static void setOrderStatus(String status) {
        orderStatus = status;
    }

    public static void setExitCode(int code) {
        exitCode = code;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        loginCalls++;
        final int code = loginResult;
        post(() -> listener.finishLoginProcess(code, code == 0 ? new MiAccountInfo(STAND_IN_UID, STAND_IN_NAME) : null));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        payCalls++;
        lastBuyInfo = buyInfo;
        final int code = payResult;
        post(() -> listener.finishPayProcess(code));
    }

    public void queryOrderStatus(String cpOrderId, final QueryOrderCallback callback) {
        final String status = orderStatus;
        post(() -> callback.queryResult(status));
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        final int code = exitCode;
        post(() -> listener.onExit(code));
    }
}
