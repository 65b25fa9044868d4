/*
 * A NativeLoader's answer to load(): the ad object, or a failure message.
 */
package cn.norrovia.base.adv;

public interface NativeLoaderCallback {
    void onLoaded(Object ad);

    void onFailed(String msg);
}
