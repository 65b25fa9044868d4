// Stand-in for the ad SDK's splash: not the real service. load answers on the main looper: an
// empty placement id gives onError, else the placeholder goes into the splash container and
// reports shown. Its "close" is the skip (onAdSkip); unskipped it dismisses itself after
// splashAdTimeOut (onAdDismissed).
package com.xiaomi.ad.mediation.splashad;

import android.content.Context;
import android.view.View;

import com.xiaomi.ad.mediation.AdPlaceholder;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdSplash {
    public interface SplashAdInteractionListener {
        void onAdDismissed();

        void onAdShow();

        void onAdSkip();

        void onAdClicked();

        void onError(MMAdError error);
    }

    private final String placementId;
    private View view;

    public MMAdSplash(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final SplashAdInteractionListener listener) {
        AdPlaceholder.post(() -> {
            if (AdPlaceholder.isEmpty(placementId)) {
                listener.onError(AdPlaceholder.emptyIdError());
                return;
            }
            view = AdPlaceholder.show(config.getActivity(), config.getContainer(), listener::onAdClicked, () -> {
                view = null;
                listener.onAdSkip();
            });
            listener.onAdShow();
            AdPlaceholder.postDelayed(() -> {
                if (view != null) {
                    AdPlaceholder.remove(view);
                    view = null;
                    listener.onAdDismissed();
                }
            }, config.splashAdTimeOut);
        });
    }
}
