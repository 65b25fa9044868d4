// Stand-in for the ad SDK's feed (native) loader: not the real service. An empty placement id
// gives an error, else a list of one new feed ad; answers are posted on the main looper.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;

import com.xiaomi.ad.mediation.AdPlaceholder;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdFeed {
    public interface FeedAdListener {
        void onFeedAdLoaded(List<MMFeedAd> ads);

        void onFeedAdLoadError(MMAdError error);
    }

    private final String placementId;

    public MMAdFeed(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, final FeedAdListener listener) {
        AdPlaceholder.post(() -> {
            if (AdPlaceholder.isEmpty(placementId)) {
                listener.onFeedAdLoadError(AdPlaceholder.emptyIdError());
            } else {
                listener.onFeedAdLoaded(Collections.singletonList(new MMFeedAd(placementId)));
            }
        });
    }
}
