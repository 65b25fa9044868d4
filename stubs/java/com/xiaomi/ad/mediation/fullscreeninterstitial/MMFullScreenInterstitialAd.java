// Stand-in for a loaded full-screen interstitial: not the real service. showAd puts the
// placeholder into the activity and reports it shown; "close" reports it closed.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.view.View;

import com.xiaomi.ad.mediation.AdPlaceholder;

public class MMFullScreenInterstitialAd {
    public interface FullScreenInterstitialAdInteractionListener {
        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String msg);

        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);
    }

    private FullScreenInterstitialAdInteractionListener listener;
    private View view;

    MMFullScreenInterstitialAd() {
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        view = AdPlaceholder.show(activity, null, () -> listener.onAdClicked(this), () -> {
            view = null;
            listener.onAdClosed(this);
        });
        listener.onAdShown(this);
    }

    public void onDestroy() {
        AdPlaceholder.remove(view);
        view = null;
    }
}
