/*
 * Shows Xiaomi mediation full-screen interstitial video ads through the ULAdvObjectBase lifecycle.
 * Once the SDK is marked initialized and an activity exists, initAdv builds the ad object, its
 * MMAdConfig and two listeners, then starts the first load. A successful load stores the ad in
 * loadedAd, and also in loadedAds for later destruction. showAdv attaches the interaction listener
 * to that ad and displays it; when no ad is ready, it reports a show failure and reloads instead.
 * Closing the ad or failing to render it clears loadedAd and starts another load, so a fresh ad is
 * prepared after each use.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.AdvLogReporter;
import cn.norrovia.base.Logger;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class ULAdvXiaomiInterVideo extends ULAdvObjectBase {
    private static final String TAG = ULAdvXiaomiInterVideo.class.getSimpleName();
    /**
     * The ad that showAdv will display. A null value means nothing is ready. It is set on load
     * success and cleared on close, on render failure and in destroyAdv.
     */
    private MMFullScreenInterstitialAd loadedAd;
    /**
     * This field and the three after it are assigned only inside initAdv. loadAdv and showAdv use
     * them, so both expect initAdv to have completed first.
     */
    private MMAdFullScreenInterstitial interstitialAd;
    private MMAdFullScreenInterstitial.FullScreenInterstitialAdListener adListener;
    private MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener interactionListener;
    private MMAdConfig adConfig;
    /**
     * 保存已加载的广告实例, 销毁时统一回收
     */
    private List<MMFullScreenInterstitialAd> loadedAds = new ArrayList<>();

    public ULAdvXiaomiInterVideo(String id) {
        // The advert key joins the class name and id with an underscore; for example, id "123"
        // gives "ULAdvXiaomiInterVideo_123".
        super(id, ULAdvManager.typeExp.interVideo.name(), String.format("%s%s%s", ULAdvXiaomiInterVideo.class.getSimpleName(), "_", id));
        setModuleName("ULXiaomiAdv");
        setOldTypeName(ULAdvManager.oldTypeExp.fullscreen.name());
    }

    @Override
    public String getSdkClassName() {
        return ULAdvXiaomi.class.getSimpleName();
    }

    @Override
    protected void loadAdv() {
        // The result does not come back from this call; it arrives later through adListener.
        interstitialAd.load(adConfig, adListener);
    }

    @Override
    public void setSdkInitialized(boolean sdkInitialized) {
        // A false value is only recorded; a true value also attempts initialization right away.
        this.sdkInitialized = sdkInitialized;
        if (sdkInitialized) {
            initAdv();
        }
    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getActivity();
        // The guards run before initialized is set. If no activity exists yet, the flag stays
        // false, so a later call can still initialize.
        if (activity == null) return;
        if (!sdkInitialized) return;
        if (initialized) return;
        // The flag is set before any setup work, so repeated setSdkInitialized(true) calls never
        // create a second ad object.
        initialized = true;
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", getAdvId()));
        interstitialAd = new MMAdFullScreenInterstitial(activity, getAdvId());
        // onCreate is called on the freshly constructed ad object before it is configured or
        // loaded.
        interstitialAd.onCreate();
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        // Orientation is read once, at init time. A landscape activity gives
        // ORIENTATION_HORIZONTAL and anything else gives ORIENTATION_VERTICAL; later rotation does
        // not change the config.
        adConfig.interstitialOrientation = ULTool.isLandscape(NorroViaManager.getActivity()) ? MMAdConfig.Orientation.ORIENTATION_HORIZONTAL : MMAdConfig.Orientation.ORIENTATION_VERTICAL;
        adConfig.setInsertActivity(activity);
        adListener = new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                Logger.info(TAG, "onFullScreenInterstitialAdLoaded");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onFullScreenInterstitialAdLoaded", getAdvId()));
                // The contains check keeps each instance listed once, so destroyAdv calls
                // onDestroy on it only once.
                if (!loadedAds.contains(mmFullScreenInterstitialAd)) {
                    loadedAds.add(mmFullScreenInterstitialAd);
                }
                // The ad is stored before the success notification, so a show triggered by that
                // notification finds it.
                loadedAd = mmFullScreenInterstitialAd;
                setLoadState(1);
                notifyLoadSuccess();
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
                String errMsg = mmAdError.toString();
                Logger.error(TAG, "onFullScreenInterstitialAdLoadError:" + errMsg);
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onFullScreenInterstitialAdLoadError", getAdvId(), errMsg));
                notifyLoadFailed(errMsg);
                reportModuleCheck(errMsg);
                setLoadState(3);
                // This failure path notifies, reports the module check and sets load state 3, all
                // before retrying.
                retryLoad();
            }
        };
        interactionListener = new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdShown(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                Logger.info(TAG, "onAdShown:");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdShown", getAdvId()));
                onAdvShown(null);
            }

            @Override
            public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                Logger.info(TAG, "onAdClosed");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdClosed", getAdvId()));
                onAdvClosed(null);
                // Clearing the finished ad and reloading right away prepares the next ad for the
                // following showAdv.
                loadedAd = null;
                startLoad();
            }

            @Override
            public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                Logger.info(TAG, "onAdClicked");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdClicked", getAdvId()));
                onAdvClicked(null);
            }

            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                Logger.info(TAG, "onAdVideoComplete");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdVideoComplete", getAdvId()));
            }

            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                Logger.info(TAG, "onAdVideoSkipped");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdVideoSkipped", getAdvId()));
            }

            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int code, String msg) {
                String errMsg = "渲染失败:code=" + code + ";msg=" + msg;
                Logger.error(TAG, "onAdRenderFail:" + errMsg);
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onVideoAdFailed", getAdvId(), errMsg));
                // The message is kept so that a later showAdv with no ready ad can pass it to
                // onShowFailed.
                errorMessage = errMsg;
                onShowFailed(errMsg);
                loadedAd = null;
                retryLoad();
            }
        };
        // The load starts last because loadAdv passes adListener, which must already be assigned.
        startLoad();
    }

    @Override
    protected void resetAdv() {

    }

    @Override
    public void destroyAdv() {
        // Every instance ever loaded is destroyed here, not just the current one, and loadedAd is
        // cleared so a later show loads a new one.
        for (MMFullScreenInterstitialAd ad : loadedAds) {
            // Every instance collected since the last destroy is released, not just the one in
            // loadedAd.
            ad.onDestroy();
        }
        loadedAds.clear();
        loadedAd = null;
    }

    @Override
    public void updateParams(JsonValue value) {
    }

    @Override
    public void showAdv(JsonObject object) {
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "showAdv", getAdvId()));
        if (loadedAd != null) {
            // The interaction listener is attached to each ad instance at show time rather than at
            // load time.
            loadedAd.setInteractionListener(interactionListener);
            loadedAd.showAd(NorroViaManager.getActivity());
        } else {
            Logger.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            // Without a ready ad, this passes on the last stored render error, which may be null,
            // and starts a new load.
            onShowFailed(errorMessage);
            startLoad();
        }
    }

}
