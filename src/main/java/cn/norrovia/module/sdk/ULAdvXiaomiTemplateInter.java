/*
 * Shows an interstitial as a Xiaomi template ad, drawn into a centered container on a full-screen
 * overlay. initAdv measures the screen, builds the overlay and the container, creates the SDK
 * template object, its config and two listeners, and then starts the first load. loadAdv requests
 * an ad through templateListener, which keeps the first ad returned as loadedAd. showAdv renders
 * loadedAd through interactionListener, which dims the overlay while the ad is up; on dismissal or
 * failure it clears loadedAd and loads again. The overlay is static and shared by all instances on
 * the same activity, and initAdv must run before loadAdv or showAdv, which use the objects it
 * creates.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.AdvLogReporter;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.ArrayList;
import java.util.List;

public class ULAdvXiaomiTemplateInter extends ULAdvObjectBase {
    private static final String TAG = ULAdvXiaomiTemplateInter.class.getSimpleName();

    private MMAdTemplate adTemplate;

    private MMAdTemplate.TemplateAdListener templateListener;
    private MMTemplateAd.TemplateAdInteractionListener interactionListener;
    /**
     * Every ad ever received, kept only so destroyAdv can release them; the contains check when
     * adding keeps each ad in the list once.
     */
    private List<MMTemplateAd> loadedAds = new ArrayList<>();
    /**
     * The ad ready to show, or null when there is none. A successful load sets it; dismissal,
     * render failure, error and destroyAdv clear it. showAdv uses it to choose between showing and
     * reloading.
     */
    private MMTemplateAd loadedAd;

    private int screenWidth;
    // 广告宽高
    private int adWidth;
    private int adHeight;

    /**
     * This field is static, so every instance shares one overlay. It is attached to the activity
     * the first time an instance runs initAdv on it. Later instances on that activity only add
     * their own templateContainer to it.
     */
    private static RelativeLayout adContainer;//用来添加模板渲染的view
    /**
     * Per-instance container that the SDK renders the template into, centered in the shared
     * overlay and adWidth wide.
     */
    private FrameLayout templateContainer;

    private MMAdConfig adConfig;

    public ULAdvXiaomiTemplateInter(String tid) {
        super(tid, ULAdvManager.typeExp.inter.name()
                , String.format("%s%s%s"
                        , ULAdvXiaomiTemplateInter.class.getSimpleName(), "_", tid));
        setModuleName("ULXiaomiAdv");
    }


    /**
     * Builds this instance's container and adds it to adContainer, so adContainer must already
     * exist; initAdv calls this right after creating or reusing the overlay.
     */
    private void addTemplateView(Activity activity) {
        templateContainer = new FrameLayout(activity);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(adWidth, adHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        templateContainer.setVisibility(View.VISIBLE);
        adContainer.addView(templateContainer, layoutParams);

    }

    @Override
    protected void initAdv() {
        final Activity activity = NorroViaManager.getActivity();
        // Each guard returns before initialized is set, so a call made before an activity exists
        // or before the SDK is ready can be repeated later; once initialized is set, further calls
        // do nothing.
        if (activity == null) return;
        if (!sdkInitialized) return;
        if (initialized) return;
        initialized = true;
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", getAdvId()));
        // 横屏时取屏幕高度，竖屏时取屏幕宽度
        if (ULTool.isLandscape(activity)) {
            this.screenWidth = ULTool.getScreenHeight(activity);
        } else {
            this.screenWidth = ULTool.getScreenWidth(activity);

        }
        // Multiplying before dividing keeps the fraction in integer math: a 1080 px portrait width
        // gives 1080 * 4 / 5 = 864 px, while computing 4 / 5 first would give 0.
        this.adWidth = this.screenWidth * 4 / 5; //单位为 px
        // The height is WRAP_CONTENT, so it follows the rendered template.
        adHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Creates the overlay once per activity; instances on a new activity get a new one.
        if (adContainer == null || adContainer.getContext() != activity) {
            adContainer = new RelativeLayout(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            // addContentView places the full-size overlay above the activity's existing content,
            // so the centered ad covers the views beneath.
            activity.addContentView(adContainer, params);
        }
        addTemplateView(activity);


        // 创建 MMAdTemplate 实例 , posId 广告位 ID
        adTemplate = new MMAdTemplate(activity, getAdvId());
        // The SDK's onCreate must run before load is called through loadAdv.
        adTemplate.onCreate();


        // 设置模板广告属性
        adConfig = new MMAdConfig();

        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;

        // The template is drawn into this instance's container, which is why the container is
        // attached to the overlay first.
        adConfig.setTemplateContainer(templateContainer); // 模板广告容器view

        templateListener = new MMAdTemplate.TemplateAdListener() {
            /**
             * 模板广告请求成功回调
             * @param mmTemplateAds 模板广告缓存列表
             */
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> mmTemplateAds) {
                Logger.info(TAG, "onTemplateAdLoaded:arg=" + getAdvId());
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onTemplateAdLoaded", getAdvId()));
                // A null or empty list is handled like a load error, with "size=0" as the message,
                // so callers see a failure and a retry follows.
                if (mmTemplateAds == null || mmTemplateAds.isEmpty()) {
                    String errorStr = "size=0";
                    Logger.error(TAG, "onTemplateAdLoaded:" + errorStr);
                    AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onTemplateAdLoaded", getAdvId(), errorStr));
                    notifyLoadFailed(errorStr);
                    reportModuleCheck(errorStr);
                    setLoadState(3);
                    retryLoad();
                    return;
                }
                loadedAd = mmTemplateAds.get(0);
                if (!loadedAds.contains(loadedAd)) {
                    loadedAds.add(loadedAd);
                }
                setLoadState(1);
                notifyLoadSuccess();

            }

            /**
             * 模板广告请求失败回调
             * @param mmAdError 错误码及描述信息
             */
            @Override
            public void onTemplateAdLoadError(MMAdError mmAdError) {
                String errorStr = mmAdError.toString();
                Logger.error(TAG, "onTemplateAdLoadError:" + errorStr);
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onTemplateAdLoadError", getAdvId(), errorStr));
                notifyLoadFailed(errorStr);
                reportModuleCheck(errorStr);
                setLoadState(3);
                retryLoad();
            }
        };

        // 模板广告交互事件监听器
        interactionListener = new MMTemplateAd.TemplateAdInteractionListener() {
            /**
             * 模板广告渲染成功
             */
            @Override
            public void onAdLoaded() {

                Logger.info(TAG, "onAdLoaded");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdLoaded", getAdvId()));

            }

            /**
             * 模板广告渲染失败，无法展示广告。
             */
            @Override
            public void onAdRenderFailed() {
                String errorStr = "渲染失败";
                Logger.error(TAG, "onAdRenderFailed:" + errorStr);
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdRenderFailed", getAdvId(), errorStr));
                // Stored so that a later showAdv with no ad ready reports this reason through
                // onShowFailed.
                errorMessage = errorStr;
                onShowFailed(errorStr);
                // Clearing the ad makes the next showAdv fail at once and reload, rather than
                // reuse the ad that could not render.
                loadedAd = null;
                retryLoad();

            }

            /**
             * 模板广告展示
             */
            @Override
            public void onAdShow() {
                Logger.info(TAG, "onAdShow:");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdShow", getAdvId()));
                // A clickable overlay takes the touches, so the views beneath it do not get them
                // while the ad is up. The background is black at alpha 0x66, which is 102 of 255
                // or about 40 percent. bringToFront moves the overlay above the other views in its
                // parent.
                adContainer.setClickable(true);
                adContainer.setBackgroundColor(0x66000000);
                adContainer.bringToFront();
                onAdvShown(null);
            }

            /**
             * 模板广告点击
             */
            @Override
            public void onAdClicked() {

                Logger.info(TAG, "onAdClicked");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdClicked", getAdvId()));
                onAdvClicked(null);

            }

            /**
             * 模板广告关闭
             */
            @Override
            public void onAdDismissed() {


                Logger.info(TAG, "onAdDismissed");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdDismissed", getAdvId()));
                // Undoes the onAdShow changes, so touches pass through the now transparent overlay
                // to the content beneath.
                adContainer.setClickable(false);
                adContainer.setBackgroundColor(Color.TRANSPARENT);
                onAdvClosed(null);

                loadedAd = null;
                // After a normal close the next ad is requested at once through startLoad, whereas
                // the failure paths go through retryLoad.
                startLoad();

            }

            @Override
            public void onError(MMAdError mmAdError) {
                String errorStr = ULAdvXiaomi.getErrorMessage(mmAdError);
                Logger.error(TAG, "onError:" + errorStr);
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onError", getAdvId(), errorStr));
                onShowFailed(errorStr);
                loadedAd = null;
                retryLoad();
            }
        };
        startLoad();
    }

    @Override
    protected void resetAdv() {

    }

    @Override
    protected void loadAdv() {
        // Each load reports back through templateListener; adTemplate and adConfig are set only in
        // initAdv.
        adTemplate.load(adConfig, templateListener);
    }


    @Override
    public void showAdv(JsonObject jsonObject) {
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "showAdv", getAdvId()));
        // With no ad ready, the show fails at once with the last stored errorMessage and a new
        // load starts, so a later call can succeed.
        if (loadedAd != null) {
            loadedAd.showAd(interactionListener);

        } else {
            Logger.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            onShowFailed(errorMessage);
            startLoad();
        }
    }

    @Override
    public void updateParams(JsonValue jsonValue) {
    }

    /**
     * Releases every ad received, including ones already shown, and clears loadedAd. It does not
     * remove the views.
     */
    @Override
    public void destroyAdv() {
        for (MMTemplateAd ad : loadedAds) {
            ad.destroy();
        }
        // Emptying the list means a second destroyAdv does not call destroy on the same ads again.
        loadedAds.clear();
        loadedAd = null;
    }

    @Override
    public String getSdkClassName() {
        // Names the shared Xiaomi SDK class rather than this one, the same value the video class
        // returns.
        return ULAdvXiaomi.class.getSimpleName();
    }

}
