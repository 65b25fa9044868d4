// Stand-in for the game center SDK's exit listener: not the real service.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
