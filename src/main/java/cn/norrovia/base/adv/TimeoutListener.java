/*
 * Called once by AdvTimeoutTimer when its delay passes uncancelled.
 */
package cn.norrovia.base.adv;

public interface TimeoutListener {
    void onTimeout();
}
