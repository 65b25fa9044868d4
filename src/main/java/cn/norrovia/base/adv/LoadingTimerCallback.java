/*
 * Gets each periodic tick from LoadingTimer, once every period ms.
 */
package cn.norrovia.base.adv;

public interface LoadingTimerCallback {
    void onTick();
}
