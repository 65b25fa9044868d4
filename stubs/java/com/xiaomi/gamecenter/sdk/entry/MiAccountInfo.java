// Stand-in for the game center SDK's signed-in account: not the real service.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
    private final String uid;
    private final String nikename;

    public MiAccountInfo(String uid, String nikename) {
        this.uid = uid;
        this.nikename = nikename;
    }

    public String getUid() {
        return uid;
    }

    public String getNikename() {
        return nikename;
    }
}
