/*
 * Shows Xiaomi mediation template ads inside a full-screen overlay on the current activity.
 * initAdv runs once per instance, after an activity exists and the SDK is initialized. It reads a
 * per-id (or "*") style entry to size and place a FrameLayout in the shared static overlay,
 * creates the MMAdTemplate and its request config, builds the load and interaction listeners, and
 * calls startLoad; loadAdv sends the actual SDK request. Load callbacks keep the first returned ad
 * as currentAd and record it in loadedAds. showAdv displays currentAd, and dismissal, render
 * failure or error clear it and request another ad.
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
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.AdvLogReporter;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.ArrayList;
import java.util.List;

public class ULAdvXiaomiTemplate extends ULAdvObjectBase {
    private static final String TAG = "ULAdvXiaomiTemplate";

    private MMAdTemplate template;
    private FrameLayout templateContainer;
    private MMAdConfig adConfig;
    /**
     * Every ad received, kept without duplicates so destroyAdv can destroy each one; entries are
     * not removed when an ad is dismissed, only cleared in destroyAdv.
     */
    private List<MMTemplateAd> loadedAds = new ArrayList<>();
    /**
     * The ad showAdv will display; null means none is ready. It is set on load success and cleared
     * on dismissal, render failure, show error and destroyAdv.
     */
    private MMTemplateAd currentAd;

    // 创建监听器相关的，只创建一次，多次使用
    private MMAdTemplate.TemplateAdListener loadListener;
    private MMTemplateAd.TemplateAdInteractionListener interactionListener;

    private int screenWidth;
    private int screenHeight;
    private int adWidth;
    private int adHeight;
    private int gravityX = 2;//1左2中间3右
    private int gravityY = 2;//1上2中间3下
    /**
     * Pixel offsets derived in initAdv from screen fractions and added to the position the gravity
     * rules give.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * True when the style entry has bg == 1; while an ad is shown the overlay is then dimmed and
     * made clickable, so it consumes touches instead of passing them to views beneath.
     */
    private boolean bgTransparent;
    /**
     * Static, so every template instance shares one full-screen overlay added to the activity
     * once; initAdv creates it when still null or made for another activity.
     */
    private static RelativeLayout containerLayout;//用于展示模板广告的窗口

    public ULAdvXiaomiTemplate(String advCode) {
        // The third argument joins the class name and code, e.g. advCode "abc" gives
        // "ULAdvXiaomiTemplate_abc".
        super(advCode, ULAdvManager.typeExp.template.name(), String.format("%s%s%s", ULAdvXiaomiTemplate.class.getSimpleName(), "_", advCode));
        setModuleName("ULXiaomiAdv");
    }

    /**
     * 添加展示模板广告布局
     *
     * @param mActivity
     */
    private void addTemplateView(Activity mActivity) {
        // A new container is built on each call; initAdv is its only caller and runs once per
        // instance because of the initialized guard.
        templateContainer = new FrameLayout(mActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidth, adHeight);
        // Gravity codes outside 1..3 would add no rule, but initAdv only ever stores 1, 2 or 3.
        switch (gravityX) {
            case 1:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 2:
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 3:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
        switch (gravityY) {
            case 1:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 2:
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case 3:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }

        templateContainer.setVisibility(View.VISIBLE);
        // Posted so it runs after the container has been added and laid out, shifting it from the
        // position its rules produced; e.g. offsetX 108 moves a centred ad 108 px right.
        templateContainer.post(new Runnable() {
            @Override
            public void run() {
                float x = templateContainer.getX();
                templateContainer.setX(x + offsetX);
                float y = templateContainer.getY();
                templateContainer.setY(y + offsetY);
            }
        });
        // Relies on initAdv having created containerLayout just before this call.
        containerLayout.addView(templateContainer, params);
    }

    @Override
    protected void initAdv() {
        Activity mActivity = NorroViaManager.getActivity();
        // The guards run before initialized is set, so a call with no activity or a disabled ad can
        // be retried later.
        if (mActivity == null) return;
        if (!sdkInitialized) return;
        if (initialized) return;
        initialized = true;

        //打印相关数据
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", getAdvId()));

        // In landscape the width basis comes from getScreenHeight, and screenHeight always does,
        // so both bases can hold the same value.
        if (ULTool.isLandscape(mActivity)) {
            screenWidth = ULTool.getScreenHeight(mActivity);
        } else {
            screenWidth = ULTool.getScreenWidth(mActivity);
        }
        screenHeight = ULTool.getScreenHeight(mActivity);
        //初始化布局属性
        adWidth = screenWidth * 4 / 5;
        adHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The entry keyed by this ad id wins, then "*"; with no config or no matching entry the
        // defaults above remain.
        JsonObject styleSetting = ULTool.getConfigJsonObject("o_sdk_adv_xiaomi_template_style_setting", null);
        if (styleSetting != null) {
            JsonObject styleItem = ULTool.getJsonObject(styleSetting, getAdvId(), null);
            if (styleItem == null) {
                styleItem = ULTool.getJsonObject(styleSetting, "*", null);
            }
            if (styleItem != null) {
                Logger.info(TAG, "style:" + styleItem);
                double width = ULTool.getDouble(styleItem, "width", 1);//宽度比
                double height = ULTool.getDouble(styleItem, "height", -1.0);
                int gravityX = ULTool.getInt(styleItem, "gx", 2);//对齐方式1左2中间3右
                int gravityY = ULTool.getInt(styleItem, "gy", 2);//对齐方式1上2中间3下
                double x = ULTool.getDouble(styleItem, "x", 0);
                double y = ULTool.getDouble(styleItem, "y", 0);
                int bg = ULTool.getInt(styleItem, "bg", 0);// 背景
                // Fractions are applied only in (0, 1]. Since width defaults to 1, a style entry
                // without "width" gives the full screenWidth instead of 4/5. The height default of
                // -1 keeps WRAP_CONTENT.
                if (width > 0 && width <= 1) {
                    adWidth = (int) (screenWidth * width);
                }
                if (height > 0 && height <= 1) {
                    adHeight = (int) (screenHeight * height);
                }
                if (gravityX == 1 || gravityX == 2 || gravityX == 3) {
                    this.gravityX = gravityX;
                }
                if (gravityY == 1 || gravityY == 2 || gravityY == 3) {
                    this.gravityY = gravityY;
                }
                // Offsets are not range-checked; e.g. y = -0.1 with screenHeight 1920 gives
                // offsetY -192, moving the ad up.
                offsetX = (int) (screenWidth * x);
                offsetY = (int) (screenHeight * y);
                this.bgTransparent = bg == 1;
            }
        }
        Logger.info(TAG, getAdvId() + ":initAdv:width:" + adWidth);
        Logger.info(TAG, getAdvId() + ":initAdv:height:" + adHeight);
        Logger.info(TAG, getAdvId() + ":initAdv:x:" + offsetX);
        Logger.info(TAG, getAdvId() + ":initAdv:y:" + offsetY);
        // The overlay is rebuilt when the activity has changed; the old one stays in the activity
        // it was added to.
        if (containerLayout == null || containerLayout.getContext() != mActivity) {
            containerLayout = new RelativeLayout(mActivity);
            ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mActivity.addContentView(containerLayout, containerParams);
        }

        //添加布局
        addTemplateView(mActivity);

        template = new MMAdTemplate(mActivity, getAdvId());
        // 模板广告模块的生命周期管理
        template.onCreate();

        // 构造模板广告请求对象
        adConfig = new MMAdConfig();
        // 是否支持deeplink跳转
        adConfig.supportDeeplink = true;
        // 设备屏幕宽度，单位为像素
        adConfig.imageWidth = 1080;
        // 设备屏幕高度，单位为像素
        adConfig.imageHeight = 1920;
        // The SDK renders the template into this container, which addTemplateView has already
        // placed in the overlay.
        adConfig.setTemplateContainer(templateContainer);
        loadListener = new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> ads) {
                Logger.info(TAG, "onTemplateAdLoaded:arg=" + getAdvId());
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onTemplateAdLoaded", getAdvId()));
                // Only the first ad of the list is used; any others are ignored.
                if (ads != null && !ads.isEmpty()) {
                    currentAd = ads.get(0);
                    if (!loadedAds.contains(currentAd)) {
                        loadedAds.add(currentAd);
                    }
                    // The status is set before notifyLoadSuccess so anything reacting to the success
                    // already sees a loaded state.
                    setLoadState(1);
                    notifyLoadSuccess();
                } else {
                    Logger.error(TAG, "onTemplateAdLoaded:" + "size=0");
                    AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onTemplateAdLoaded", getAdvId(), "size=0"));
                    notifyLoadFailed("size=0");
                    setLoadState(3);
                    retryLoad();
                }
            }

            @Override
            public void onTemplateAdLoadError(MMAdError error) {
                String errorMessage = error.toString();
                Logger.error(TAG, "onTemplateAdLoadError:" + errorMessage);
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onTemplateAdLoadError", getAdvId(), errorMessage));
                notifyLoadFailed(errorMessage);
                // Only the load-error path calls reportModuleCheck; the empty-list path does not.
                reportModuleCheck(errorMessage);
                setLoadState(3);
                retryLoad();
            }
        };

        //创建展示监听
        interactionListener = new MMTemplateAd.TemplateAdInteractionListener() {
            @Override
            public void onAdRenderFailed() {
                String msg = "渲染失败";
                Logger.error(TAG, "onAdRenderFailed:" + msg);
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdRenderFailed", getAdvId(), msg));
                onShowFailed(msg);
                // Clearing currentAd stops showAdv from reusing the failed ad; the ad stays in
                // loadedAds until destroyAdv.
                currentAd = null;
                retryLoad();
            }

            @Override
            public void onAdLoaded() {
                Logger.info(TAG, "onAdLoaded");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdLoaded", getAdvId()));
            }

            @Override
            public void onAdShow() {
                Logger.info(TAG, "onAdShow:");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdShow", getAdvId()));
                // The dim and clickable state set here is undone in onAdDismissed. bringToFront
                // lifts the overlay above content views added later.
                if (bgTransparent) {
                    containerLayout.setClickable(true);
                    containerLayout.setBackgroundColor(0x66000000);
                }
                containerLayout.bringToFront();
                onAdvShown(null);
            }

            @Override
            public void onAdClicked() {
                Logger.info(TAG, "onAdClicked");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdClicked", getAdvId()));
                onAdvClicked(null);
            }

            @Override
            public void onAdDismissed() {
                Logger.info(TAG, "onAdDismissed");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdDismissed", getAdvId()));
                if (bgTransparent) {
                    containerLayout.setClickable(false);
                    containerLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                onAdvClosed(null);
                currentAd = null;
                // A normal close starts a fresh load rather than retryLoad, which the failure
                // paths use.
                startLoad();
            }

            @Override
            public void onError(MMAdError error) {
                String errorMessage = ULAdvXiaomi.getErrorMessage(error);
                Logger.error(TAG, "onError:" + errorMessage);
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onError", getAdvId(), errorMessage));
                onShowFailed(errorMessage);
                currentAd = null;
                retryLoad();
            }
        };
        // 开始请求模板广告
        startLoad();
    }

    @Override
    protected void loadAdv() {
        // Requires initAdv to have run, since template, adConfig and loadListener are all created
        // there.
        template.load(adConfig, loadListener);
    }

    @Override
    protected void resetAdv() {

    }

    @Override
    public void showAdv(JsonObject jsonObject) {
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "showAdv", getAdvId()));
        // A local copy is used because the listeners may set currentAd to null.
        MMTemplateAd ad = currentAd;
        if (ad != null) {
            ad.showAd(interactionListener);
        } else {
            Logger.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            onShowFailed(errorMessage);
            startLoad();
        }
    }

    @Override
    public void destroyAdv() {
        // Destroys every ad loaded by this instance. The template, its container and the shared
        // overlay are left in place.
        for (MMTemplateAd ad : loadedAds) {
            ad.destroy();
        }
        loadedAds.clear();
        currentAd = null;
    }

    @Override
    public void updateParams(JsonValue jsonValue) {

    }

    @Override
    public String getSdkClassName() {
        // Reports the ULAdvXiaomi class name, so this template ad is associated with that module's
        // SDK.
        return ULAdvXiaomi.class.getSimpleName();
    }
}
