/*
 * Bundles the ad id, the loader and the platform's ad object for one loaded native ad;
 * NativeAdvManager builds it in the load callback and recycleItem destroys its loader.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.Logger;

/**
 * A loaded native ad: the platform's ad object and the loader that fetched it.
 */
public class NativeAdvItem {
    private static final String TAG = "NativeAdvItem";
    private final String advId;
    private final NativeLoader loader;
    private final Object ad;

    public NativeAdvItem(String advId, NativeLoader loader, Object ad) {
        this.advId = advId;
        this.loader = loader;
        this.ad = ad;
    }

    public NativeLoader getLoader() {
        return loader;
    }

    public Object getAdObject() {
        return ad;
    }

    /**
     * Logs the click twice: once plain, once through AdvLogReporter as TAG:reportClick:advId.
     */
    public void reportClick() {
        Logger.info(TAG, "reportClick:" + advId);
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "reportClick", advId));
    }
}
