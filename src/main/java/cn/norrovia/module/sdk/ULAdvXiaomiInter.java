/*
 * Loads and shows one Xiaomi full-screen interstitial placement. initAdv runs once, after the SDK
 * is ready and an activity exists: it creates the SDK interstitial object, a config and two
 * listeners, then starts a load. The load listener stores each new ad in loadedAd and loadedAds,
 * and showAdv attaches the interaction listener to loadedAd and shows it on the current activity.
 * A close or a render failure clears loadedAd and loads again, and destroyAdv destroys everything
 * in loadedAds.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.Logger;
import cn.norrovia.base.adv.AdvLogReporter;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * One full-screen interstitial placement; each loaded ad is also kept in loadedAds so destroyAdv can
 * destroy them all.
 */
public class ULAdvXiaomiInter extends ULAdvObjectBase {
    /**
     * Grows by one for each distinct ad loaded and is emptied only by destroyAdv, even after ads
     * are shown or closed.
     */
    private List<MMFullScreenInterstitialAd> loadedAds = new ArrayList<>();
    /**
     * 日志TAG
     */
    private final static String TAG = "ULAdvXiaomiInter";
    private MMAdFullScreenInterstitial interstitialAd;
    private MMAdFullScreenInterstitial.FullScreenInterstitialAdListener loadListener;
    private MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener interactionListener;
    /**
     * The ad that is ready to show; it is set on load success and set to null after a close, a
     * render failure or destroyAdv.
     */
    private MMFullScreenInterstitialAd loadedAd;
    private MMAdConfig adConfig;

    /**
     * Same id scheme as the banner, so placement 123 gives ULAdvXiaomiInter_123; the old type name
     * is also set to interstitial.
     */
    public ULAdvXiaomiInter(String placementID) {
        super(
                placementID,
                ULAdvManager.typeExp.inter.name(),
                String.format("%s%s%s", ULAdvXiaomiInter.class.getSimpleName(), "_", placementID)
        );
        setModuleName(ULAdvXiaomi.ADV_NAME);
        setOldTypeName(ULAdvManager.oldTypeExp.interstitial.name());
    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getActivity();
        if (null == activity) {
            return;
        }
        // Each guard returns without setting initialized, so a later call can finish
        // initialization once an activity and the SDK are ready.
        if (!sdkInitialized) {
            return;
        }
        if (initialized) {
            return;
        }
        initialized = true;
        // Configuration is built once here and reused by every later loadAdv call.
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG,"initAdv",getAdvId()));
        // 全屏广告创建
        interstitialAd = new MMAdFullScreenInterstitial(activity, getAdvId());
        interstitialAd.onCreate();
        // 全屏广告参数配置
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        //  广告尺寸配置
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        // Orientation is read from the activity at init time, so a landscape screen gives
        // ORIENTATION_HORIZONTAL, and it is not updated for later loads.
        adConfig.interstitialOrientation = ULTool.isLandscape(NorroViaManager.getActivity()) ? MMAdConfig.Orientation.ORIENTATION_HORIZONTAL : MMAdConfig.Orientation.ORIENTATION_VERTICAL;
        adConfig.setInsertActivity(activity);
        // 装载监听
        loadListener = new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError pMMAdError) {
                // Unlike the banner, a load error here also goes to reportModuleCheck before
                // setting load state 3 and retrying.
                String message = pMMAdError.toString();
                Logger.error(TAG, "onFullScreenInterstitialAdLoadError:" + message);
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onFullScreenInterstitialAdLoadError", getAdvId(), message));
                //处理tracker
                notifyLoadFailed(message);
                reportModuleCheck(message);
                setLoadState(3);
                retryLoad();
            }

            @Override
            public void onFullScreenInterstitialAdLoaded(
                    MMFullScreenInterstitialAd pMMFullScreenInterstitialAd
            ) {
                Logger.info(TAG, "onFullScreenInterstitialAdLoaded");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onFullScreenInterstitialAdLoaded", getAdvId()));
                // 1.将广告存储到当前的广告列表
                if (!loadedAds.contains(pMMFullScreenInterstitialAd)) {
                    loadedAds.add(pMMFullScreenInterstitialAd);
                }
                // 2.切换到预加载完成状态
                loadedAd = pMMFullScreenInterstitialAd;
                //处理tracker
                setLoadState(1);
                notifyLoadSuccess();
            }
        };
        // 广告交互监听
        interactionListener = new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdClicked(MMFullScreenInterstitialAd pMMFullScreenInterstitialAd) {
                // 点击事件回调
                // 点击上报
                Logger.info(TAG, "onAdClicked");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdClicked", getAdvId()));
                onAdvClicked(null);
            }

            @Override
            public void onAdClosed(MMFullScreenInterstitialAd pMMFullScreenInterstitialAd) {
                // 广告关闭事件回调
                Logger.info(TAG, "onAdClosed");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdClosed", getAdvId()));
                onAdvClosed(null);
                // 重置广告缓存状态
                loadedAd = null;
                // The shown ad is not reused; a new load starts right after the close, and the old
                // ad object stays in loadedAds until destroyAdv.
                startLoad();
            }

            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd pMMFullScreenInterstitialAd, int code, String
                    msg) {
                // 渲染失败
                String message = "渲染失败:code=" + code + ";msg=" + msg;
                Logger.error(TAG, "onAdRenderFail:" + message);
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onVideoAdFailed", getAdvId(), message));

                //处理tracker
                errorMessage = message;
                // errorMessage is set to this message first, so a later showAdv without a ready ad
                // reports this render error.
                onShowFailed(message);
                // 清除缓存状态
                loadedAd = null;
                // A render failure reloads through retryLoad, while a close uses startLoad.
                retryLoad();
            }

            @Override
            public void onAdShown(MMFullScreenInterstitialAd pMMFullScreenInterstitialAd) {
                // 广告展示回调
                // 展示上报
                Logger.info(TAG, "onAdShown:");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdShown", getAdvId()));
                onAdvShown(null);
            }

            // Video completion and skipping are only logged and reported; neither changes loadedAd
            // or the load state.
            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd pMMFullScreenInterstitialAd) {
                // 广告视频播放完成回调
                Logger.info(TAG, "onAdVideoComplete");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdVideoComplete", getAdvId()));
            }

            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd pMMFullScreenInterstitialAd) {
                Logger.info(TAG, "onAdVideoSkipped");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdVideoSkipped", getAdvId()));
            }

        };

        startLoad();
    }

    @Override
    protected void loadAdv() {
        // Depends on interstitialAd, adConfig and loadListener from initAdv.
        interstitialAd.load(adConfig, loadListener);
    }

    @Override
    public void showAdv(JsonObject extras/*预留*/) {
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG,"showAdv",getAdvId()));
        if (loadedAd != null) {
            // The listener is attached at each show because every load delivers a new ad object.
            loadedAd.setInteractionListener(interactionListener);
            loadedAd.showAd(NorroViaManager.getActivity());
        } else {
            Logger.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            // With no ready ad, the caller gets the inherited errorMessage, such as the last
            // render error, and a new load starts.
            onShowFailed(errorMessage);
            startLoad();
        }
    }

    @Override
    protected void resetAdv() {

    }

    @Override
    public void destroyAdv() {
        // Destroys every ad loaded so far, including shown ones, and forgets loadedAd so a later
        // show loads a new one.
        for (MMFullScreenInterstitialAd ad : loadedAds) {
            ad.onDestroy();
        }
        // Clearing after the loop means a later destroyAdv does not destroy these ads a second
        // time.
        loadedAds.clear();
        loadedAd = null;
    }

    @Override
    public void closeAdv(JsonValue request) {

    }

    @Override
    public String getSdkClassName() {
        return ULAdvXiaomi.class.getSimpleName();
    }
}
