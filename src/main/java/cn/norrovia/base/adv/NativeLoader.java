package cn.norrovia.base.adv;

/**
 * One native ad request of a platform: load() answers through the NativeLoaderCallback it was
 * created with, destroy() releases the loaded ad.
 */
public interface NativeLoader {
    void load();

    /**
     * Called by NativeAdvManager.recycleItem for the item's loader.
     */
    void destroy();
}
