/*
 * Wraps one feed ad load behind the NativeLoader interface. load creates an MMAdFeed for the
 * placement and asks for deeplink-capable ads with 1080×1920 images. The listener passes either
 * the first ad or an error text to the NativeLoaderCallback. The passed ad is kept so destroy can
 * release it. A destroy that comes before the ad arrives finds nothing, and an ad that arrives
 * later stays held until destroy is called again.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.Logger;
import cn.norrovia.base.adv.NativeLoader;
import cn.norrovia.base.adv.NativeLoaderCallback;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.List;

/**
 * One Xiaomi feed ad request, created per native show by the factory ULAdvXiaomiNativeBase
 * registers. The first MMFeedAd of the loaded list goes to the callback; an empty list or a load
 * error fails it.
 */
public class XiaomiNativeAdObject implements NativeLoader {
    private static final String TAG = "XiaomiNativeAdObject";
    private final Activity activity;
    private final String placementId;
    private final String type;
    private final NativeLoaderCallback callback;
    /**
     * Only the first ad of a batch is stored; the rest of the list is not referenced once the
     * listener returns.
     */
    private MMFeedAd loadedAd;

    public XiaomiNativeAdObject(Activity activity, String placementId, String type, NativeLoaderCallback callback) {
        this.activity = activity;
        this.placementId = placementId;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void load() {
        Logger.info(TAG, "load:" + placementId + ":" + type);
        // A new feed object is made for every load, and onCreate runs on it before the request is
        // issued.
        MMAdFeed feedAd = new MMAdFeed(activity, placementId);
        feedAd.onCreate();
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;
        feedAd.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> ads) {
                // A null or empty list becomes a failure with the text size=0. So each
                // onFeedAdLoaded call ends in exactly one of onLoaded or onFailed.
                if (ads == null || ads.isEmpty()) {
                    Logger.error(TAG, "onFeedAdLoaded:size=0");
                    callback.onFailed("size=0");
                    return;
                }
                Logger.info(TAG, "onFeedAdLoaded:" + placementId);
                loadedAd = ads.get(0);
                callback.onLoaded(loadedAd);
            }

            @Override
            public void onFeedAdLoadError(MMAdError error) {
                // ULAdvXiaomi.getErrorMessage turns the error object into the text the callback
                // receives.
                String message = ULAdvXiaomi.getErrorMessage(error);
                Logger.error(TAG, "onFeedAdLoadError:" + message);
                callback.onFailed(message);
            }
        });
    }

    @Override
    public void destroy() {
        // Because of the null check, destroy does nothing before an ad has loaded. Clearing the
        // field keeps a repeated call from destroying the same ad twice.
        if (loadedAd != null) {
            loadedAd.destroy();
            loadedAd = null;
        }
    }
}
