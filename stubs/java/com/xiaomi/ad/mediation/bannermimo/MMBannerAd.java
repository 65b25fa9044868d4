// Stand-in for a loaded banner: not the real service. show puts the placeholder into the
// config's container (or the activity) and reports it shown; "close" reports it dismissed.
package com.xiaomi.ad.mediation.bannermimo;

import android.view.View;

import com.xiaomi.ad.mediation.AdPlaceholder;
import com.xiaomi.ad.mediation.MMAdConfig;

public class MMBannerAd {
    public interface AdBannerActionListener {
        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String msg);

        void onAdShow();
    }

    private final MMAdConfig config;
    private View view;

    MMBannerAd(MMAdConfig config) {
        this.config = config;
    }

    public void show(final AdBannerActionListener listener) {
        view = AdPlaceholder.show(config.getActivity(), config.getContainer(), listener::onAdClicked, () -> {
            view = null;
            listener.onAdDismissed();
        });
        listener.onAdShow();
    }

    public void destroy() {
        AdPlaceholder.remove(view);
        view = null;
    }
}
