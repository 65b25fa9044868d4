/*
 * Plays a Xiaomi rewarded video each time one is requested. initAdv creates the SDK object, its
 * config, a load listener, an interaction listener and a loading timer, then sets load state 1
 * with nothing loaded yet. Each showAdv starts a timer keyed by showCount and asks the SDK for an
 * ad. The load listener stops that timer and either shows the ad on the current activity or fails
 * the show, while the interaction listener passes shown, reward, complete, click, close and error
 * events to the base class. initAdv must run before showAdv, which uses the timer, config and SDK
 * object it creates.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.AdvLogReporter;
import cn.norrovia.base.adv.LoadingTimer;
import cn.norrovia.base.adv.LoadingTimerCallback;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

/**
 * Rewarded video that loads on demand: each showAdv loads a fresh ad and shows it as soon as it
 * arrives. loadAdv does nothing, so nothing is loaded ahead of time.
 */
public class ULAdvXiaomiVideo extends ULAdvObjectBase {
    private static final String TAG = ULAdvXiaomiVideo.class.getSimpleName();

    private MMAdConfig adConfig;
    private MMAdRewardVideo rewardVideoAd;
    private MMAdRewardVideo.RewardVideoAdListener rewardVideoListener;
    private MMRewardVideoAd.RewardVideoAdInteractionListener interactionListener;
    /**
     * Counts show calls. It makes the timer key unique per show, for example "ULAdvXiaomiVideo_3";
     * a new show stops the previous show's timer, so only the newest one runs.
     */
    private int showCount;
    /**
     * Created only in initAdv; its callback shows a loading toast on each tick until a load
     * callback cancels it.
     */
    private LoadingTimer loadingTimer;
    /**
     * Reset on each show. It guards against notifying close more than once per show.
     */
    private boolean closeNotified = false;

    public ULAdvXiaomiVideo(String tid) {
        super(tid, ULAdvManager.typeExp.video.name()
                , String.format("%s%s%s", ULAdvXiaomiVideo.class.getSimpleName(), "_", tid));
        setModuleName("ULXiaomiAdv");
    }

    @Override
    protected void initAdv() {
        final Activity activity = NorroViaManager.getActivity();
        if (activity == null) return;
        if (!sdkInitialized) return;
        if (initialized) return;
        initialized = true;
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", getAdvId()));
        // 创建 MMAdRewardVideo 实例
        rewardVideoAd = new MMAdRewardVideo(activity, getAdvId());
        rewardVideoAd.onCreate();

        // 设置激励视频属性
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;
        adConfig.viewWidth = 1080;    // 视频逻辑尺寸，单位像素
        adConfig.viewHeight = 1920;
        adConfig.rewardCount = 1;        //int : 激励数量
        adConfig.rewardName = "钻石";    //string : 激励名称 ，不要传null
        adConfig.userId = "test1234";      //string : 用户 ID ，不要传null

        // The video is tied to the activity present at initAdv, while showAd below is given
        // whatever activity is current when the ad arrives.
        adConfig.setRewardVideoActivity(activity); // 视频activity

        rewardVideoListener = new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                Logger.info(TAG, "onRewardVideoAdLoaded");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onRewardVideoAdLoaded", getAdvId()));
                // Cancels the timer under the key of the current showCount, so the loading toasts
                // end once the ad arrives.
                loadingTimer.cancel(ULAdvXiaomiVideo.class.getSimpleName() + "_" + showCount);
                // MMRewardVideoAd 加载成功后回调
                notifyLoadSuccess();
                // Set before showAd so that the shown, reward and close events of this ad reach
                // interactionListener.
                mmRewardVideoAd.setInteractionListener(interactionListener);

                // 展示广告
                mmRewardVideoAd.showAd(NorroViaManager.getActivity());//传入当前的activity
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError error) {
                String errorStr = error.toString();
                Logger.error(TAG, "onRewardVideoAdLoadError:" + errorStr);
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onRewardVideoAdLoadError", getAdvId(), errorStr));
                // 广告加载失败
                loadingTimer.cancel(ULAdvXiaomiVideo.class.getSimpleName() + "_" + showCount);
                // A load here is always made on behalf of a show, so a load failure also fails
                // that show.
                notifyLoadFailed(errorStr);
                onShowFailed(errorStr);
            }

        };

        // 创建交互事件监听器
        interactionListener = new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override
            public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                Logger.info(TAG, "onAdShown");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdShown", getAdvId()));
                onAdvShown(null);
            }

            @Override
            public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                Logger.info(TAG, "onAdReward");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdReward", getAdvId()));
                // The reward is notified on this event only; onAdVideoSkipped below notifies
                // nothing.
                notifyReward();
            }

            //视频播放完成
            @Override
            public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                Logger.info(TAG, "onAdVideoComplete");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdVideoComplete", getAdvId()));
                notifyVideoComplete();
            }

            //视频跳过
            @Override
            public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                Logger.info(TAG, "onAdVideoSkipped");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdVideoSkipped", getAdvId()));
            }

            //广告页的关闭回调
            @Override
            public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                Logger.info(TAG, "onAdClosed");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdClosed", getAdvId()));
                // The flag is reset in showAdv, so the first close event of each show is forwarded
                // and any repeat is dropped.
                if (!closeNotified) {
                    closeNotified = true;
                    onAdvClosed(null);
                }
            }

            @Override
            public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError error) {
                String errorStr = error.toString();
                Logger.error(TAG, "onAdError:" + error.toString());
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdError", getAdvId(), errorStr));
                // Records the failure reason in the inherited errorMessage field.
                errorMessage = errorStr;
                onShowFailed(errorStr);
            }

            @Override
            public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                Logger.info(TAG, "onAdClicked");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdClicked", getAdvId()));
                onAdvClicked(null);
            }
        };

        // Marks the ad as loaded although none exists yet, which lets showAdv be reached; the real
        // load happens on each show.
        setLoadState(1);

        loadingTimer = new LoadingTimer(1000, new LoadingTimerCallback() {
            @Override
            public void onTick() {
                ULTool.showToast(NorroViaManager.getActivity(), "广告加载中，请稍候");
            }
        });
    }

    @Override
    protected void loadAdv() {

    }

    @Override
    public void showAdv(JsonObject jsonObject) {
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "showAdv", getAdvId()));
        notifyShowStart();
        closeNotified = false;
        // Without a network only a warning toast is shown; the load still goes ahead, and its
        // failure arrives through onRewardVideoAdLoadError.
        if (!ULTool.isNetworkAvailable(NorroVia.getApplication())) {
            ULTool.showToast(NorroViaManager.getActivity(), "网络无连接，请检查网络设置");
        }
        // With showCount at 2, "ULAdvXiaomiVideo_2" is cancelled here, the count becomes 3 and the
        // timer restarts under the new key.
        loadingTimer.cancel(ULAdvXiaomiVideo.class.getSimpleName() + "_" + showCount);
        showCount++;
        loadingTimer.start(ULAdvXiaomiVideo.class.getSimpleName() + "_" + showCount);
        // The result comes back to rewardVideoListener, which shows the ad as soon as it loads.
        rewardVideoAd.load(adConfig, rewardVideoListener);
    }

    @Override
    protected void resetAdv() {
    }

    @Override
    public void updateParams(JsonValue jsonValue) {
    }

    /**
     * Reports the shared ULAdvXiaomi class name, the same value the template interstitial returns.
     */
    @Override
    public String getSdkClassName() {
        return ULAdvXiaomi.class.getSimpleName();
    }
}
