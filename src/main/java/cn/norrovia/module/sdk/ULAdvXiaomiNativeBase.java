/*
 * Shared logic for Xiaomi feed-based native ads, used by the embed and inter subclasses. It loads
 * nothing itself; initAdv registers a factory that creates XiaomiNativeAdObject loaders under this
 * object's loader key in the NativeAdvManager returned by ULAdvXiaomi.getTracker(). showAdv
 * records the request's tag, then asks that manager to load. On success it turns the MMFeedAd into
 * a JSON event carrying title, description, image URL and call-to-action text, with default
 * strings where the ad has none. Click and close handlers look the loaded item up by advId in the
 * same manager, so they rely on initAdv having run.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.text.TextUtils;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeObjectBase;
import cn.norrovia.base.adv.NativeLoaderCallback;
import cn.norrovia.base.adv.NativeLoaderFactory;
import cn.norrovia.base.adv.NativeLoader;
import cn.norrovia.base.adv.NativeAdvManager;
import cn.norrovia.base.adv.NativeAdvItem;
import cn.norrovia.base.adv.AdvLogReporter;
import cn.norrovia.base.Logger;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.HashMap;
import java.util.List;

public class ULAdvXiaomiNativeBase extends ULAdvNativeObjectBase {
    private static final String DEFAULT_TITLE = "广告";
    private static final String DEFAULT_DESCRIPTION = "哇!这个实在太棒啦!";
    private static final String TARGET_TITLE = "查看广告";
    private NativeAdvManager nativeAdManager;
    /**
     * Maps each advId to the tag given in its latest showAdv call. A repeated advId overwrites the
     * earlier tag.
     */
    private HashMap<String, String> adTags = new HashMap<>();

    public ULAdvXiaomiNativeBase(String id, String type, String advKey) {
        super(id, type, advKey);
        setModuleName("ULXiaomiNativeAdv");
    }

    @Override
    public String getSdkClassName() {
        return ULAdvXiaomi.class.getSimpleName();
    }

    @Override
    protected void loadAdv() {

    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getActivity();
        if (activity == null) return;
        if (!sdkInitialized) return;
        if (initialized) return;
        initialized = true;
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(getLogTag(), "initAdv", getAdvKey(), getAdvId()));
        // Load state 1 is set here at init, before any ad has been fetched.
        setLoadState(1);
        nativeAdManager = ULAdvXiaomi.getTracker();
        // register the Xiaomi loader only once per key
        if (nativeAdManager.getFactory(getLoaderKey()) == null) {
            nativeAdManager.registerFactory(getLoaderKey(), new NativeLoaderFactory() {
                @Override
                public NativeLoader create(Activity activity, String placementId, String type, NativeLoaderCallback callback) {
                    // Each create call produces a new XiaomiNativeAdObject for the given activity,
                    // placement id and type.
                    return new XiaomiNativeAdObject(activity, placementId, type, callback);
                }
            });
        }
    }

    @Override
    protected void resetAdv() {

    }

    @Override
    public void destroyAdv() {
        if (nativeAdManager != null) {
            // Only the loader registered under this object's key is destroyed.
            NativeLoader nativeObject = nativeAdManager.getLoader(getLoaderKey());
            if (nativeObject != null) {
                nativeObject.destroy();
            }
        }
    }

    @Override
    public void updateParams(JsonValue value) {

    }

    @Override
    protected void handleNativeClick(JsonValue value) {
        JsonObject object = value.asObject();
        String advId = ULTool.getString(object, "advId", "");
        // restore the tag saved when the ad was requested
        if ("".equals(ULTool.getString(object, "tag", "")) && ULTool.isNotEmpty(advId)) {
            String tag = adTags.get(advId);
            object.add("tag", tag != null ? tag : "");
        }
        final NativeAdvItem nativeObject = nativeAdManager.getItem(advId);
        if (nativeObject != null) {
            nativeObject.reportClick();
            // The item's ad object is cast to MMFeedAd, so it must wrap one.
            MMFeedAd ad = (MMFeedAd) nativeObject.getAdObject();
            onAdvClicked(new JsonObject().set("title", getTitle(ad)));
            nativeAdManager.recycleItem(nativeObject);
            // The item is recycled and then removed, so a second click with the same advId finds
            // nothing and reports nothing.
            nativeAdManager.removeItem(advId);
        }
    }

    @Override
    protected void handleNativeClose(JsonValue value) {
        // The showing flag is cleared even when no close event is fired below.
        setShowing(false);
        JsonObject object = value.asObject();
        String advId = ULTool.getString(object, "advId", "");
        final NativeAdvItem nativeObject = nativeAdManager.getItem(advId);
        JsonObject event = new JsonObject();
        if (nativeObject == null) {
            event.set("title", "");
        } else {
            MMFeedAd ad = (MMFeedAd) nativeObject.getAdObject();
            event.set("title", getTitle(ad));
        }
        // The shown flag is reset before notifying, so a repeated close for the same ad fires
        // onAdvClosed only once.
        if (isNativeShown()) {
            setNativeShown(false);
            onAdvClosed(event);
        }
    }

    @Override
    public void showAdv(JsonObject value) {
        String advId = ULTool.getString(value, "advId", "");
        String tag = ULTool.getString(value, "tag", "");
        // The tag is stored before loading, so a later click can recover it by advId.
        adTags.put(advId, tag);
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(getLogTag(), "showAdv", getAdvKey(), getAdvId()));
        final Activity activity = NorroViaManager.getActivity();
        // The outcome arrives asynchronously through the LoadListener below.
        nativeAdManager.loadNativeAdv(activity, getLoaderKey(), getAdvId(), value, new NativeAdvManager.LoadListener() {
            @Override
            public void onLoadFailed(JsonObject value, String advId, String tag, String msg) {
                Logger.error(getLogTag(), "onLoadFailed: arg = " + tag + "; errMsg = " + msg);
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(getLogTag(), "showAdv", "onLoadFailed", getAdvKey(), tag, msg));
                onShowFailed(msg);
            }

            @Override
            public void onLoadSuccess(JsonObject value, String advId, String tag, NativeAdvItem nativeObject) {
                Logger.info(getLogTag(), "onLoadSuccess:" + tag);
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(getLogTag(), "showAdv", "onLoadSuccess", getAdvKey(), tag));
                setShowing(true);
                setNativeShown(true);
                MMFeedAd ad = (MMFeedAd) nativeObject.getAdObject();
                JsonObject event = new JsonObject();
                event.set("title", getTitle(ad));
                event.set("desc", getDescription(ad));
                event.set("url", getImageUrl(ad));
                event.set("targetTitle", getTargetTitle(ad));
                event.set("adSource", getAdSource(ad));
                setNativeData(event);
                onAdvShown(null);
                // On success this fires onAdvShown and then onAdvClosed with the built event, in
                // that order.
                onAdvClosed(event);
                // A module-check request reports the event and returns without sending the normal
                // advert callback.
                if (ULTool.getBoolean(value, "isModuleCheck", false)) {
                    reportModuleCheck(event.toString());
                    return;
                }
                // Status 1 and the event are sent back to the caller that made the request.
                ULAdvManager.sendAdvCallback(value, getAdvKey(), 1, "加载原生广告数据成功", event);
            }
        });
    }

    protected String getTitle(MMFeedAd ad) {
        String result = ad.getTitle();
        // A null or empty title falls back to DEFAULT_TITLE, and getDescription below follows the
        // same rule.
        if (result == null || "".equals(result)) {
            return DEFAULT_TITLE;
        }
        return result;
    }

    protected String getDescription(MMFeedAd ad) {
        String result = ad.getDescription();
        if (result == null || "".equals(result)) {
            return DEFAULT_DESCRIPTION;
        }
        return result;
    }

    protected String getTargetTitle(MMFeedAd ad) {
        // The same constant is returned whatever the ad contains.
        return TARGET_TITLE;
    }

    private String getAdSource(MMFeedAd ad) {
        return "";
    }

    /**
     * The URL comes from the first image if it has one; otherwise the icon's URL is used;
     * otherwise the result is "". For example, an empty image list and an icon URL "x" give "x". A
     * null ad returns "".
     */
    protected String getImageUrl(MMFeedAd ad) {
        String result = "";
        if (ad == null) return result;
        List<MMAdImage> images = ad.getImageList();
        if (null != images && images.size() > 0) {
            MMAdImage image = images.get(0);
            if (null != image) {
                result = image.getUrl();
            }
        }
        // fall back to the icon when there is no usable image
        if (TextUtils.isEmpty(result)) {
            MMAdImage image = ad.getIcon();
            if (null != image) {
                result = image.getUrl();
            }
        }
        return result == null ? "" : result;
    }
}
