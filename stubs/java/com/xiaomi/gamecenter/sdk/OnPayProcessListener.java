// Stand-in for the game center SDK's billing listener: not the real service.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
