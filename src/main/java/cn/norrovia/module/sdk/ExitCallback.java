/*
 * Receives the SDK exit dialog result and reports it through notifyExitResult on the module that
 * the task holds, passing the task's value along.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.Logger;

import com.xiaomi.gamecenter.sdk.OnExitListner;

class ExitCallback implements OnExitListner {
        final ExitDialogTask dialogTask;

        ExitCallback(ExitDialogTask dialogTask) {
            this.dialogTask = dialogTask;
        }

        @Override
        public void onExit(int code) {
            Logger.info("ULXiaomi", "code=" + code);
            // Only code 10001 counts as a confirmed exit; any other code, including errors, is
            // reported as a cancel, so the game keeps running.
            if (code == 10001) {
                dialogTask.xiaomi.notifyExitResult(ULModuleBaseSdk.exitState.exitConfirm, dialogTask.value);//退出游戏
            } else {
                dialogTask.xiaomi.notifyExitResult(ULModuleBaseSdk.exitState.exitCancel, dialogTask.value);//继续游戏
            }
        }
    }
