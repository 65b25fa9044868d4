/*
 * Shows the Xiaomi mediation SDK's own splash ad inside a full-screen FrameLayout added to the
 * splash activity. showAdv configures the SDK request with a 3000 ms SDK timeout, starts a 5000 ms
 * fallback timer that finishes the splash if no callback arrives, and then loads; the show,
 * dismiss, skip and error callbacks each cancel that timer by its name. The listener's callbacks
 * set the splash activity's canJump flag and call finishSplash, so the click and dismiss paths
 * together decide when the splash closes. initAdv only marks the ad as ready; all loading happens
 * in showAdv.
 */
package cn.norrovia.module.sdk;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.AdvLogReporter;
import cn.norrovia.base.adv.AdvTimeoutTimer;
import cn.norrovia.base.adv.TimeoutListener;
import cn.norrovia.base.Logger;
import cn.norrovia.launch.ULSplashActivity;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

public class ULAdvXiaomiSplash extends ULAdvObjectBase {

    private static final String TAG = "ULAdvXiaomiSplash";
    private FrameLayout splashContainer;
    /**
     * Used both as the SDK's own splash timeout and, plus 2000, as the fallback timer's length.
     */
    private static final int SPLASH_TIMEOUT = 3000;

    public ULAdvXiaomiSplash(String advPosId) {
        super(advPosId, ULAdvManager.typeExp.splash.name(), String.format("%s%s%s",
                ULAdvXiaomiSplash.class.getSimpleName(), "_", advPosId));
        // The stored module name differs from the value that getSdkClassName returns, which is
        // "ULAdvXiaomi".
        setModuleName("ULXiaomiAdv");
    }

    @Override
    public String getSdkClassName() {
        return ULAdvXiaomi.class.getSimpleName();
    }


    @Override
    protected void initAdv() {
        if (!sdkInitialized) {
            return;
        }
        if (initialized) {
            return;
        }
        initialized = true;

        advState = 1;
    }


    @Override
    protected void loadAdv() {
    }

    @Override
    protected void destroyAdv() {
    }

    // 移除广告容器
    private void removeSplashContainer() {
        // Posted to the main looper because the view tree may only be changed there; the field is
        // cleared only once the container has been detached from a parent.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (splashContainer != null) {
                    splashContainer.removeAllViews();
                    splashContainer.removeAllViewsInLayout();
                    // 移除splashContainer
                    ViewGroup parent = (ViewGroup) splashContainer.getParent();
                    if (parent != null) {
                        parent.removeView(splashContainer);
                        splashContainer = null;
                    }
                }
            }
        });
    }

    @Override
    public void showAdv(JsonObject config) {
        // Without the splash activity no SDK object, container or timer is created.
        if(ULSplashActivity.splashActivity == null){
            Logger.error(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            onShowFailed("开屏activity载体已被释放，无法展示开屏广告");
            return;
        }
        MMAdSplash splashAd = new MMAdSplash(ULSplashActivity.splashActivity, getAdvId());
        // The SDK ad object is created and given its onCreate before the config is built and load
        // is called.
        splashAd.onCreate();
        MMAdConfig adConfig = new MMAdConfig();
        //允许deeplink 跳转app
        adConfig.supportDeeplink = true;

        // 设置全屏展示最佳宽高
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        // 设置开屏最终展示view的宽高
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;

        // 开屏超时时长
        adConfig.splashAdTimeOut = SPLASH_TIMEOUT;
        adConfig.setSplashActivity(ULSplashActivity.splashActivity);

        // 需要添加的开屏父容器
        splashContainer = new FrameLayout(ULSplashActivity.splashActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The container is added over the activity's existing content and passed to the SDK below
        // as the parent for the ad view.
        ULSplashActivity.splashActivity.addContentView(splashContainer, params);

        adConfig.setSplashContainer(splashContainer);
        // 3000 + 2000 gives 5000 ms, so the SDK's own timeout normally reports through onError
        // first.
        AdvTimeoutTimer timeOutTimer = new AdvTimeoutTimer(SPLASH_TIMEOUT + 2000, new TimeoutListener() {
            @Override
            public void onTimeout() {
                Logger.info(TAG, "onAdTimeOut：加载超时");
                // The flag is forced true just before the check so the fallback finishes the
                // splash.
                ULSplashActivity.setCanJump(true);
                if(ULSplashActivity.canJump()){
                    ULSplashActivity.finishSplash(true);
                }

            }
        });

        // Every callback below cancels by this same name, so the name must stay identical in all
        // of them.
        timeOutTimer.start(TAG+"TimeOut");
        reportAdvRequest();
        splashAd.load(adConfig, new MMAdSplash.SplashAdInteractionListener() {
            @Override
            public void onAdDismissed() {
                Logger.info(TAG, "onAdDismissed");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "showAdv", "onAdDismissed", getAdvId()));
                timeOutTimer.cancel(TAG+"TimeOut");
                onAdvClosed(null);
                // delayAfterDismiss comes from the base class; when true, the splash finishes 1000
                // ms later with canJump forced true; otherwise it finishes now only if canJump is
                // set.
                if(delayAfterDismiss){

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(TAG, "onAdDismissed2");
                            ULSplashActivity.setCanJump(true);
                            if(ULSplashActivity.canJump()){
                                ULSplashActivity.finishSplash(true);
                            }

                        }
                    }, 1000);
                }else{
                    if(ULSplashActivity.canJump()){
                        Logger.info(TAG, "onAdDismissed1");
                        ULSplashActivity.finishSplash(true);
                    }
                }
            }


            @Override
            public void onAdShow() {
                Logger.info(TAG, "onAdShow");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "showAdv", "onAdShow", getAdvId()));
                timeOutTimer.cancel(TAG+"TimeOut");
                // Setting canJump on show lets the non-delayed dismissal branch finish the splash.
                ULSplashActivity.setCanJump(true);
                reportAdvShow();
                onAdvShown(null);
            }

            @Override
            public void onAdSkip() {
                Logger.info(TAG, "onAdSkip");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "showAdv", "onAdSkip", getAdvId()));
                timeOutTimer.cancel(TAG+"TimeOut");
                onAdvClosed(null);
                // A skip finishes the splash without consulting canJump.
                ULSplashActivity.finishSplash(true);
            }

            @Override
            public void onAdClicked() {
                Logger.info(TAG, "onAdClicked");
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "showAdv", "onAdClicked", getAdvId()));
                // Clearing canJump after a click keeps the non-delayed dismissal branch from
                // finishing the splash.
                ULSplashActivity.setCanJump(false);
                onAdvClicked(null);
            }

            @Override
            public void onError(MMAdError error) {
                // The SDK error is turned into a message string that is used for the log, the
                // error report and onShowFailed.
                String message = ULAdvXiaomi.getErrorMessage(error);
                Logger.error(TAG, "onError:" + message);
                AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "showAdv", "onError", message, getAdvId()));
                timeOutTimer.cancel(TAG+"TimeOut");
                reportAdvError(message);
                // On error, the container is removed but the splash is not finished here; closing
                // is left to the onShowFailed path or to the fallback timer. The fallback timer is
                // already cancelled at this point.
                removeSplashContainer();
                onShowFailed(message);
            }

        });

    }

    @Override
    public void updateParams(JsonValue infoConfig) {

    }

}
