package cn.norrovia.module.sdk;

import com.eclipsesource.json.JsonValue;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import cn.norrovia.base.NorroViaManager;

/**
 * Shows the channel's exit dialog; its answer goes back to the module through ExitCallback.
 */
class ExitDialogTask implements Runnable {

    final ULXiaomi xiaomi;
    /**
     * Kept for ExitCallback, which receives this task.
     */
    final JsonValue value;

    ExitDialogTask(ULXiaomi xiaomi, JsonValue value) {
        this.xiaomi = xiaomi;
        this.value = value;
    }

    @Override
    public void run() {
        // Shown on NorroViaManager's current activity; ExitCallback gets this task, and with it
        // xiaomi and value.
        MiCommplatform.getInstance().miAppExit(NorroViaManager.getActivity(), new ExitCallback(this));
    }
}
