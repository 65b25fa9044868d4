/*
 * Shows a loaded native ad as a full-screen splash over the splash activity and closes the splash
 * once a countdown or skip ends. showAdv starts a 3000 ms request timer and asks the shared native
 * ad manager for an item; the timeout, load failure or load success each act only while
 * requestTimer is non-null and clear it, so only the first of them takes effect. On success
 * showNativeAd inflates a portrait or landscape layout, fills it from the feed ad and starts a
 * one-second Scheduler countdown from 5. The countdown reaching zero, or a tap on the skip text,
 * clears the showing flag and finishes the splash. initAdv must run before showAdv, since it sets
 * nativeAdManager and registers the loader factory for this ad's loader key.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.NativeLoader;
import cn.norrovia.base.adv.NativeAdvManager;
import cn.norrovia.base.adv.NativeAdvItem;
import cn.norrovia.base.adv.AdvLogReporter;
import cn.norrovia.base.Logger;
import cn.norrovia.base.ULConfig;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ResUtils;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.schedule.ScheduleJob;
import cn.norrovia.utils.timer.schedule.Scheduler;
import cn.norrovia.utils.timer.trigger.Trigger;

import com.bumptech.glide.Glide;
import com.eclipsesource.json.JsonObject;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ULAdvXiaomiNativeSplash extends ULAdvXiaomiNativeBase {
    private static final String TAG = "ULAdvXiaomiNativeSplash";
    private NativeAdvManager nativeAdManager;
    private TimerTask requestTimerTask;
    private Timer requestTimer;
    private TextView timeText;
    /**
     * Drives the on-screen label, one step down per second from 5; only the zero branch of
     * scheduleCountdown resets it to 5.
     */
    private int countdownSeconds = 5;

    public ULAdvXiaomiNativeSplash(String advPosId) {
        // The third argument is the class name, an underscore and the position id, e.g. position
        // "123" gives "ULAdvXiaomiNativeSplash_123".
        super(advPosId, ULAdvManager.typeExp.splash.name(), String.format("%s%s%s",
                ULAdvXiaomiNativeSplash.class.getSimpleName(), "_", advPosId));
    }

    // 收到原生广告回调，显示原生开屏广告
    private void showNativeAd(final Activity activity, final NativeAdvItem adObject, final JsonObject config) {
        // The item's wrapped object is cast to the Xiaomi feed ad, from which the base class
        // getters read the title, description and image URL below.
        final MMFeedAd nativeAd = (MMFeedAd) adObject.getAdObject();
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String orientation = ULTool.getString(ULConfig.getConfig(),"screen_orientation","");
        // Only the exact value "landscape" selects the landscape layout; a missing key (default
        // "") or any other value gets portrait.
        String layoutName = "landscape".equals(orientation)?"ul_native_splash_layout_landscape":"ul_native_splash_layout_portrait";
        View nativeView = layoutInflater.inflate(ResUtils.getLayoutId(activity, layoutName),null);
        // The inflated view is added over the activity's existing content, so the findViewById
        // calls below search the whole window, including this new view.
        activity.addContentView(nativeView, params);

        timeText = activity.findViewById(ResUtils.getId(activity, "ul_native_time_text"));
        // Matches the starting value of countdownSeconds; the first tick, one second later, shows
        // "4s".
        timeText.setText("5s");
        scheduleCountdown();
        TextView skipText = activity.findViewById(ResUtils.getId(activity, "ul_native_skip_text"));
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the pending countdown job stops it from later reaching zero and
                // calling closeSplash a second time.
                Scheduler.getInstance().cancel("setTimeName");
                scheduleDismiss();
            }
        });

        // These two lookups use ULSplashActivity.splashActivity rather than the activity argument;
        // showAdv passes that same activity, so they find views in the layout just added.
        RelativeLayout contentLayout =ULSplashActivity.splashActivity.findViewById(ResUtils.getId(ULSplashActivity.splashActivity, "ul_native_content_layout"));
        contentLayout.setVisibility(View.VISIBLE);
        ImageView logoImage = ULSplashActivity.splashActivity.findViewById(ResUtils.getId(ULSplashActivity.splashActivity,  "ul_native_logo_image"));
        Glide.with(activity).load(getImageUrl(nativeAd)).into(logoImage);
        TextView titleText = activity.findViewById(ResUtils.getId(activity, "ul_native_title"));
        titleText.setText(getTitle(nativeAd));
        TextView contentText = activity.findViewById(ResUtils.getId(activity, "ul_native_desc"));
        contentText.setText(getDescription(nativeAd));

        // The countdown's zero branch closes the splash only if canJump is true, so this enables
        // closing at the end of the countdown.
        ULSplashActivity.setCanJump(true);

        final JsonObject info = new JsonObject();
        info.set("title",getTitle(nativeAd));
        info.set("desc",getDescription(nativeAd));
        info.set("url",getImageUrl(nativeAd));
        info.set("targetTitle",getTargetTitle(nativeAd));
        info.set("adSource","");

        nativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the ad view reports the click on the item, sends callback code
                // 1 and raises onAdvClicked with the same info fields that were sent on show.
                adObject.reportClick();
                ULAdvManager.sendAdvCallback(config, 1, "点击成功");
                onAdvClicked(info);
            }
        });

        // Native data is reported before onAdvShown, so listeners receive the fields before the
        // show event.
        ULAdvManager.sendAdvCallback(config, getAdvKey(), 1, "加载原生广告数据成功",info);
        onAdvShown(null);
    }

    /**
     * Arms a single 3000 ms deadline for the load request; requestTimer being non-null means no
     * outcome has been handled yet.
     */
    private void startRequestTimer(JsonObject config){
        Logger.info(TAG, "startSplashRequestTimer: 启动一个定时");
        requestTimer = new Timer();
        requestTimerTask = new TimerTask() {
            @Override
            public void run() {
                Logger.info(TAG, "startSplashRequestTimer: 定时时间到了还未取消");
                // Only this task stops here; the fields are checked and cleared on the main thread,
                // as the load callbacks do, so one of timeout, success and failure takes effect.
                cancel();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestTimer != null) {
                            // Clearing the fields here makes any later load callback see a null
                            // requestTimer and do nothing.
                            cancelRequestTimer();
                            onShowFailed("request time is too lang");
                        }
                    }
                });
            }
        };
        // First run is at 3000 ms. The 1 ms period would repeat, but the task cancels itself in
        // its first run.
        requestTimer.schedule(requestTimerTask, 3000, 1);
    }

    /**
     * Both fields must be non-null; every caller checks requestTimer first, and setting them to
     * null is what marks the request as answered.
     */
    private void cancelRequestTimer(){
        requestTimer.cancel();
        requestTimerTask.cancel();
        requestTimer = null;
        requestTimerTask = null;
    }


    @Override
    public void showAdv(final JsonObject config) {
        // Without the splash activity nothing is loaded and no timer is started.
        if(ULSplashActivity.splashActivity == null){
            Logger.error(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            onShowFailed("开屏activity载体已被释放，无法展示开屏广告");
            return;
        }
        // The timer starts before the load call, so a load that never answers still fails after
        // 3000 ms.
        startRequestTimer(config);
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "showAdv", getAdvId()));
        // The loader key must match the factory registered in initAdv, which also sets
        // nativeAdManager.
        nativeAdManager.loadNativeAdv(ULSplashActivity.splashActivity, getLoaderKey(),
                getAdvId(), config, new NativeAdvManager.LoadListener() {
                    @Override
                    public void onLoadFailed(JsonObject config, String advId, String tag, String errorMessage) {
                        Logger.error(TAG, "onLoadFailed:" + errorMessage);
                        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "showAdv", "onLoadFailed", getAdvId(), errorMessage));
                        // Once the splash activity is released, the request timer is left running
                        // and its timeout answers the request.
                        if(ULSplashActivity.splashActivity == null){
                            return;
                        }
                        // A null requestTimer means the timeout already answered, so this failure
                        // is dropped.
                        if(requestTimer!=null){
                            Logger.debug(TAG,"定时任务内有回调，取消定时");
                            cancelRequestTimer();
                            onShowFailed(errorMessage);
                        }
                    }

                    @Override
                    public void onLoadSuccess(JsonObject config, String advId, String tag, NativeAdvItem adObject) {
                        Logger.info(TAG, "onLoadSuccess:" + tag);
                        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "showAdv", "onLoadSuccess", tag));
                        if(ULSplashActivity.splashActivity == null){
                            return;
                        }
                        // If the timeout already fired, the loaded item is not shown.
                        if(requestTimer!=null){
                            Logger.debug(TAG,"定时任务内有回调，取消定时");
                            cancelRequestTimer();
                            // The ad is marked as showing before the views are built; the skip
                            // and the countdown's end mark it as not showing.
                            setShowing(true);
                            showNativeAd(ULSplashActivity.splashActivity, adObject, config);
                        }

                    }

                });
    }


    @Override
    protected void initAdv() {
        // This runs only after the platform is initialized, and only once per instance because of
        // initialized.
        if (!sdkInitialized) {
            return;
        }
        if (initialized) {
            return;
        }
        // Set before the rest of the setup so a repeated call returns at the check above.
        initialized = true;

        advState = 1;
        nativeAdManager = ULAdvXiaomi.getTracker();
        // The factory is registered once per loader key on the shared tracker; other instances
        // with the same key reuse the existing one.
        if (nativeAdManager.getFactory(getLoaderKey()) == null) {
            nativeAdManager.registerFactory(getLoaderKey(), new cn.norrovia.base.adv.NativeLoaderFactory() {
                @Override
                public NativeLoader create(final Activity activity, String placementId, String type,
                                                                 cn.norrovia.base.adv.NativeLoaderCallback listener) {
                    return new XiaomiNativeAdObject(activity, placementId, type, listener);
                }
            });
        }
    }


    /**
     * Closes the splash 200 ms later on the main thread; unlike the countdown's end, it does not
     * check canJump.
     */
    private void scheduleDismiss() {
        setShowing(false);
        String name = "onNativeSplashAdDismissedDelay";
        // Cancelling by name first leaves at most one pending dismissal, even after repeated taps
        // on skip.
        Scheduler.getInstance().cancel(name);
        cn.norrovia.utils.timer.trigger.DateTrigger task = new cn.norrovia.utils.timer.trigger.DateTrigger(name, new Date(System.currentTimeMillis() + 200), new ScheduleJob() {
            @Override
            public void execute(Trigger trigger) {/*在固定时间执行的任务逻辑处理*/
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeSplash();
                    }
                });
            }
        });
        Scheduler.getInstance().schedule(task);
    }


    /**
     * Each call schedules one job 1000 ms ahead that reschedules itself while time remains;
     * starting from 5, labels 4, 3, 2, 1 and 0 appear over five seconds before the close.
     */
    private void scheduleCountdown() {
        String name = "setTimeName";
        Scheduler.getInstance().cancel(name);
        cn.norrovia.utils.timer.trigger.DateTrigger task = new cn.norrovia.utils.timer.trigger.DateTrigger(name, new Date(System.currentTimeMillis() + 1000), new ScheduleJob() {
            @Override
            public void execute(Trigger trigger) {/*在固定时间执行的任务逻辑处理*/
                // The job's work is posted to the main looper because it updates a TextView.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds -= 1;
                        timeText.setText(countdownSeconds + "s");
                        if (countdownSeconds > 0) {
                            scheduleCountdown();
                        } else {
                            countdownSeconds = 5; //重置以供下次使用
                            setShowing(false);
                            // If canJump is false, the ad stays on screen after zero, though it is
                            // already marked as not showing.
                            if(ULSplashActivity.canJump()){
                                closeSplash();
                            }
                        }
                    }
                });
            }
        });
        Scheduler.getInstance().schedule(task);
    }

    public void closeSplash(){
        // All closing paths in this class end here, passing true to finishSplash.
        ULSplashActivity.finishSplash(true);
    }

    @Override
    public void destroyAdv() {

    }

}
