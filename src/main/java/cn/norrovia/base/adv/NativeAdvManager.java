package cn.norrovia.base.adv;

import android.app.Activity;

import cn.norrovia.base.Logger;
import cn.norrovia.utils.JsonFieldUtils;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads native ads per request through the factory registered under a loader key, and keeps each
 * loaded ad under the advId of its request until it is removed.
 */
public class NativeAdvManager {
    private static final String TAG = "NativeAdvManager";

    public interface LoadListener {
        void onLoadFailed(JsonObject request, String advId, String tag, String msg);

        void onLoadSuccess(JsonObject request, String advId, String tag, NativeAdvItem item);
    }

    private final Map<String, NativeLoaderFactory> factories = new HashMap<>();
    private final Map<String, NativeLoader> loaders = new HashMap<>();
    private final Map<String, NativeAdvItem> items = new HashMap<>();

    public void registerFactory(String key, NativeLoaderFactory factory) {
        factories.put(key, factory);
    }

    public NativeLoaderFactory getFactory(String key) {
        return factories.get(key);
    }

    /**
     * The request's advId and tag are handed back to the listener; a request without advId is
     * stored under "".
     */
    public void loadNativeAdv(Activity activity, String key, String placementId, final JsonObject request, final LoadListener listener) {
        // Read before the factory check, so a failure still returns the request's advId and tag.
        final String advId = JsonFieldUtils.getString(request, "advId", "");
        final String tag = JsonFieldUtils.getString(request, "tag", "");
        NativeLoaderFactory factory = factories.get(key);
        if (factory == null) {
            Logger.error(TAG, "loadNativeAdv: no factory for " + key);
            // With no factory registered, the listener hears a failure at once and nothing is
            // loaded.
            listener.onLoadFailed(request, advId, tag, "no native loader for " + key);
            return;
        }
        // The holder lets the callback reach the loader it belongs to.
        final NativeLoader[] holder = new NativeLoader[1];
        NativeLoader loader = factory.create(activity, placementId, JsonFieldUtils.getString(request, "type", ""), new NativeLoaderCallback() {
            @Override
            public void onLoaded(Object ad) {
                NativeAdvItem item = new NativeAdvItem(advId, holder[0], ad);
                // A later load with the same advId replaces the stored item.
                items.put(advId, item);
                listener.onLoadSuccess(request, advId, tag, item);
            }

            @Override
            public void onFailed(String msg) {
                listener.onLoadFailed(request, advId, tag, msg);
            }
        });
        // Must be set before load(), so that onLoaded can hand its own loader to the item.
        holder[0] = loader;
        // Replaces the loader kept for this key by an earlier request.
        loaders.put(key, loader);
        loader.load();
    }

    /**
     * The loader created last under this key, or null.
     */
    public NativeLoader getLoader(String key) {
        return loaders.get(key);
    }

    public NativeAdvItem getItem(String advId) {
        return items.get(advId);
    }

    public void removeItem(String advId) {
        items.remove(advId);
    }

    public void recycleItem(NativeAdvItem item) {
        // Destroys the loader's ad; the item stays stored under its advId until removeItem.
        if (item != null && item.getLoader() != null) {
            item.getLoader().destroy();
        }
    }
}
