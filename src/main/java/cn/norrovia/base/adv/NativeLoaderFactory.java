package cn.norrovia.base.adv;

import android.app.Activity;

/**
 * Creates the platform's NativeLoader for one request; registered in NativeAdvManager under a
 * loader key.
 */
public interface NativeLoaderFactory {
    /**
     * Each call makes a new loader; the manager keeps only the last per key.
     */
    NativeLoader create(Activity activity, String placementId, String type, NativeLoaderCallback callback);
}
