// Stand-in for the ad SDK's template loader: not the real service. An empty placement id gives
// an error, else one new template ad; answers are posted on the main looper.
package com.xiaomi.ad.mediation.template;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.ad.mediation.AdPlaceholder;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdTemplate {
    public interface TemplateAdListener {
        void onTemplateAdLoaded(List<MMTemplateAd> ads);

        void onTemplateAdLoadError(MMAdError error);
    }

    private final Context context;
    private final String placementId;

    public MMAdTemplate(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final TemplateAdListener listener) {
        AdPlaceholder.post(() -> {
            if (AdPlaceholder.isEmpty(placementId)) {
                listener.onTemplateAdLoadError(AdPlaceholder.emptyIdError());
            } else {
                Activity activity = context instanceof Activity ? (Activity) context : null;
                listener.onTemplateAdLoaded(Collections.singletonList(new MMTemplateAd(activity, config)));
            }
        });
    }
}
