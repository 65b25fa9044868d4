/*
 * Loads and shows one Xiaomi banner placement inside a full-screen RelativeLayout that all banner
 * instances of the current activity share. initAdv runs once, after the SDK is ready and an
 * activity exists. It creates or replaces that container, builds the SDK banner object and two
 * listeners, adds this placement's FrameLayout and starts a load. loadAdv sends a fresh config
 * that points at that layout, the load listener keeps the first returned ad in loadedAd, and
 * showAdv displays it. Dismissal, render failure and closeAdv each clear the layout, destroy
 * loadedAd on the UI thread and start a new load.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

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
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;

/**
 * One banner placement; every instance draws into the static bannerContainer of its activity.
 */
public class ULAdvXiaomiBanner extends ULAdvObjectBase {

    /**
     * 日志TAG
     */
    private final static String TAG = "ULAdvXiaomiBanner";
    /**
     * This placement's own slot inside bannerContainer; destroyBannerView empties it but leaves it
     * attached to the container.
     */
    private FrameLayout bannerLayout;

    /**
     * banner容器，作为全局展示和隐藏使用
     */
    private static RelativeLayout bannerContainer;
    /**
     * Created in initAdv and set to null by destroyAdv; loadAdv calls it directly, so initAdv must
     * run first.
     */
    private MMAdBanner bannerAd;
    /**
     * The first ad of the last successful load; destroyBannerView destroys and clears it, and
     * showAdv shows nothing while it is null.
     */
    private MMBannerAd loadedAd;
    private MMBannerAd.AdBannerActionListener actionListener;
    private MMAdBanner.BannerAdListener loadListener;
    private MMAdConfig adConfig;

    /**
     * The third argument joins the class name and the placement, so placement 123 gives
     * ULAdvXiaomiBanner_123.
     */
    public ULAdvXiaomiBanner(String placementID) {
        super(
                placementID,
                ULAdvManager.typeExp.banner.name(),
                String.format("%s%s%s", ULAdvXiaomiBanner.class.getSimpleName(), "_", placementID)
        );
        setModuleName(ULAdvXiaomi.ADV_NAME);
    }

    /**
     * 创建横幅广告容器 bannerLayout
     *
     * @param activity 当前活动页
     */
    private void addBannerView(Activity activity) {
        // Needs bannerContainer to exist, so it is called only from initAdv, after the container
        // step.
        bannerLayout = new FrameLayout(activity);
        bannerLayout.setBackgroundColor(Color.WHITE);
        // Width is the shorter screen side, so a 2340 by 1080 screen gives 1080 and the banner
        // keeps the same width in both orientations.
        int bannerWidth = ULTool.getScreenWidth(activity) > ULTool.getScreenHeight(activity) ? ULTool.getScreenHeight(activity) : ULTool.getScreenWidth(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bannerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerLayout.setVisibility(View.VISIBLE);
        bannerContainer.addView(bannerLayout, layoutParams);
    }

    private void hideBanner() {
        if (null != bannerLayout) {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 销毁所有广告容器
     */
    private void destroyBannerView() {
        // The cleanup is queued on the UI thread, so loadedAd may still be set when this method
        // returns.
        NorroViaManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != bannerLayout) {
                    // Only the children are removed; bannerLayout stays in the container and is
                    // handed to the SDK again on the next load.
                    bannerLayout.removeAllViews();
                    bannerLayout.removeAllViewsInLayout();
                }
                if (loadedAd != null) {
                    loadedAd.destroy();
                    loadedAd = null;
                }
            }
        });
    }

    private void showBanner() {
        // 插入视图到栈顶
        bannerContainer.bringToFront();
        // 横幅显示处理
        bannerLayout.setVisibility(View.VISIBLE);
        setShowing(true);
        onAdvShown(null);
    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getActivity();
        // Each guard returns without setting initialized, so a later call can still finish
        // initialization once an activity and the SDK are ready.
        if (null == activity) {
            return;
        }
        if (!sdkInitialized) {
            return;
        }
        if (initialized) {
            return;
        }
        // Set before any SDK work, so a second call returns early even while the first load is
        // still pending.
        initialized = true;
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", getAdvId()));
        // 新建container
        if (bannerContainer == null || bannerContainer.getContext() != activity) {
            // The container is rebuilt when none exists or when it belongs to another activity; it
            // fills the whole content area so banners can align to its bottom.
            bannerContainer = new RelativeLayout(activity);
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(bannerContainer, containerParams);
        }
        // 横幅对象创建
        bannerAd = new MMAdBanner(activity, getAdvId());
        bannerAd.onCreate();
        // 横幅加载监听
        loadListener = new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoadError(MMAdError pMMAdError) {
                String message = pMMAdError.toString();
                Logger.error(TAG, "onBannerAdLoadError:" + message);
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onBannerAdLoadError", getAdvId(), message));
                //处理tracker
                notifyLoadFailed(message);
                // After a load error the layout and any earlier ad are destroyed before the retry,
                // so a stale ad is not kept for the next show.
                setLoadState(3);
                destroyBannerView();
                retryLoad();
            }

            @Override
            public void onBannerAdLoaded(List<MMBannerAd> pList) {
                Logger.info(TAG, "onBannerAdLoaded");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onBannerAdLoaded", getAdvId()));
                // Only the first ad in the list is kept. A null or empty list counts as a failure,
                // with the same load state and retry as an error, but the layout is not cleared.
                if (pList != null && pList.size() > 0) {
                    loadedAd = pList.get(0);
                    //处理tracker
                    setLoadState(1);
                    notifyLoadSuccess();
                } else {
                    String message = "ad list is empty";
                    //处理tracker
                    notifyLoadFailed(message);
                    reportModuleCheck(message);
                    setLoadState(3);
                    retryLoad();
                }
            }
        };
        // 横幅点击等事件
        actionListener = new MMBannerAd.AdBannerActionListener() {
            @Override
            public void onAdClicked() {
                Logger.info(TAG, "onAdClicked");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdClicked", getAdvId()));
                // 上报点击
                onAdvClicked(null);
            }

            @Override
            public void onAdDismissed() {
                Logger.info(TAG, "onAdDismissed");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdDismissed", getAdvId()));
                // 销毁广告容器
                destroyBannerView();
                // 上报关闭
                onAdvClosed(null);
                // A dismissed banner is replaced at once by starting a new load.
                startLoad();
            }

            @Override
            public void onAdRenderFail(int pErrorCode, String pErrorMsg) {
                String message = String.format("onAdRenderFail:code=%s;msg=%s", pErrorCode, pErrorMsg);
                Logger.error(TAG, message);
                //处理tracker
                reportModuleCheck(message);
                onShowFailed(message);
                destroyBannerView();
                // A render failure reloads through startLoad rather than retryLoad, as a dismissal
                // does.
                startLoad();
            }

            @Override
            public void onAdShow() {
                Logger.info(TAG, "onAdShow");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdShow", getAdvId()));
                // 上报展示
                onAdvShown(null);
            }
        };

        // The layout must exist before startLoad, because loadAdv hands it to the SDK as the banner
        // container.
        addBannerView(activity);
        startLoad();
    }

    @Override
    protected void loadAdv() {
        // 加载横幅
        adConfig = new MMAdConfig();
        // A new config is built for every load; the 640 by 320 image size and 360 by 54 view size
        // go to the SDK as given.
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 640;
        adConfig.imageHeight = 320;
        adConfig.viewWidth = 360;
        adConfig.viewHeight = 54;
        // 设置横幅广告容器
        adConfig.setBannerContainer(bannerLayout);
        adConfig.setBannerActivity(NorroViaManager.getActivity());

        // Results arrive at the loadListener built in initAdv.
        bannerAd.load(adConfig, loadListener);
    }

    @Override
    public void showAdv(JsonObject extras) {
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG,"showAdv",getAdvId()));
        // The container is raised above other content views before every show attempt, even when
        // no ad is ready.
        bannerContainer.bringToFront();
        if (loadedAd != null) {
            loadedAd.show(actionListener);
        } else {
            Logger.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            // errorMessage is an inherited field, so the caller gets whatever message it last
            // held.
            onShowFailed(errorMessage);
            startLoad();
        }
    }

    @Override
    protected void resetAdv() {

    }

    // 销毁广告实例
    @Override
    public void destroyAdv() {
        destroyBannerView();
        // The SDK object and listeners are dropped at once, while the view cleanup still waits on
        // the UI thread.
        bannerAd = null;
        loadListener = null;
        actionListener = null;
    }

    @Override
    public String getSdkClassName() {
        return ULAdvXiaomi.class.getSimpleName();
    }

    @Override
    public void closeAdv(JsonValue request) {
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG,"closeAdv",getAdvId()));
        destroyBannerView();
        onAdvClosed(null);
        // Reports result code 1 to the caller of the request after the banner is closed.
        ULAdvManager.sendAdvCallback(request, 1, "关闭广告");
        // A new banner load starts right after the close is reported.
        startLoad();
    }
}
