// Stand-in for a loaded template ad: not the real service. showAd puts the placeholder into the
// config's template container (or the activity) and reports it rendered and shown; "close"
// reports it dismissed.
package com.xiaomi.ad.mediation.template;

import android.app.Activity;
import android.view.View;

import com.xiaomi.ad.mediation.AdPlaceholder;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMTemplateAd {
    public interface TemplateAdInteractionListener {
        void onAdLoaded();

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFailed();

        void onError(MMAdError error);
    }

    private final Activity activity;
    private final MMAdConfig config;
    private View view;

    MMTemplateAd(Activity activity, MMAdConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public void showAd(final TemplateAdInteractionListener listener) {
        view = AdPlaceholder.show(activity, config.getContainer(), listener::onAdClicked, () -> {
            view = null;
            listener.onAdDismissed();
        });
        listener.onAdLoaded();
        listener.onAdShow();
    }

    public void destroy() {
        AdPlaceholder.remove(view);
        view = null;
    }
}
