/*
 * Shows a banner-sized template ad from the Xiaomi mediation SDK in a FrameLayout over the current
 * activity. initAdv reads the size and position from config, attaches a root layout that all
 * instances share, builds the SDK template, its config and two listeners, and then calls
 * startLoad. loadAdv hands the stored config and load listener to the template. The load callback
 * keeps the first ad and shows it at once if a show is pending. Interaction callbacks cancel or
 * schedule a refresh reload, and closeAdv and destroyAdv release the ads held in loadedAds.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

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
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ULAdvXiaomiTemplateBanner extends ULAdvObjectBase {
  private static final String TAG = "ULAdvXiaomiTemplateBanner";
  /**
   * Static, so every instance puts its container into one layout, which initAdv rebuilds when the
   * current activity is not the layout's context.
   */
  private static RelativeLayout rootLayout;
  private FrameLayout container;
  private MMAdTemplate template;
  private MMTemplateAd currentAd;
  private MMAdConfig adConfig;
  private MMAdTemplate.TemplateAdListener loadListener;
  private MMTemplateAd.TemplateAdInteractionListener interactionListener;
  /**
   * Holds each ad from the load callback once. closeAdv removes the ad it destroys, and destroyAdv
   * destroys and clears the rest.
   */
  private List<MMTemplateAd> loadedAds = new ArrayList<>();
  private boolean isLoaded = false;

  // params
  private int horizontalAlign = 2; // 1:left 2:center 3:right
  private int verticalAlign = 2; // 1:top 2:middle 3:bottom
  private int offsetX = 0;
  private int offsetY = 0;
  /**
   * Pixel width from the screen size, or a fraction of it from the style config.
   */
  private int adWidth;
  /**
   * Stays WRAP_CONTENT unless the style config gives a height between 0 and 1.
   */
  private int adHeight;
  private int screenWidth;
  private int screenHeight;
  /**
   * A value of 0, or any value below 15, turns off the timed reload in onAdShow.
   */
  private int refreshSeconds = 0;
  private Timer timer;
  private TimerTask refreshTask;

  public ULAdvXiaomiTemplateBanner(String advPosId) {
    super(advPosId, ULAdvManager.typeExp.banner.name(),
        String.format("%s%s%s", ULAdvXiaomiTemplateBanner.class.getSimpleName(), "_", advPosId));
    setModuleName("ULXiaomiAdv");
  }

  /**
   * Builds a new container with RelativeLayout rules from the two align fields. initAdv only sets
   * the align fields to 1, 2 or 3.
   */
  private void addBannerView(final Activity activity) {
    container = new FrameLayout(activity);

    // set params
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidth, adHeight);
    switch (horizontalAlign) {
      case 1: // left
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        break;
      case 2: // center
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        break;
      case 3: // right
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        break;
    }
    switch (verticalAlign) {
      case 1: // top
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        break;
      case 2: // center
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        break;
      case 3: // bottom
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        break;
    }

    container.setVisibility(View.VISIBLE);
    // The offsets are added after layout, because only then does getX and getY hold the aligned
    // position. Centred on a 1080 screen with an 864 width, x is 108, and an offsetX of 54 moves
    // it to 162.
    container.post(new Runnable() {
      @Override
      public void run() {
        float x = container.getX();
        container.setX(x + offsetX);

        float y = container.getY();
        container.setY(y + offsetY);
      }
    });

    rootLayout.addView(container, params);
  }

  /**
   * The container stays attached and empty, because the ad config keeps it as the template
   * container for the next show.
   */
  private void removeBannerViews() {
    container.removeAllViews();
  }

  @Override protected void initAdv() {

    // The first two guards return without setting initialized, so a later call can still finish
    // setup. After the flag is set, further calls do nothing.
    Activity activity = NorroViaManager.getActivity();
    if (activity == null) {
      return;
    }
    if (!sdkInitialized) {
      return;
    }
    if (initialized) {
      return;
    }
    initialized = true;
    AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", getAdvId()));

    timer = new Timer();

    // In landscape the width base is read from getScreenHeight.
    if (ULTool.isLandscape(activity)) {
      screenWidth = ULTool.getScreenHeight(activity);
    } else {
      screenWidth = ULTool.getScreenWidth(activity);
    }
    screenHeight = ULTool.getScreenHeight(activity);
    // The default width is four fifths of the screen width, so a width of 1080 gives 864. The
    // height is WRAP_CONTENT, so it follows the rendered template.
    adWidth = screenWidth * 4 / 5;
    adHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    // 控制数据
    JsonObject styleConfig = ULTool.getConfigJsonObject("o_sdk_adv_xiaomi_template_style_setting", null);
    if (styleConfig != null) {
      JsonObject styleInfo = ULTool.getJsonObject(styleConfig, getAdvId(), null);
      if (null == styleInfo) {
        styleInfo = ULTool.getJsonObject(styleConfig, "b*", null);
      }
      if (styleInfo != null) {
        Logger.info(TAG, "style:" + styleInfo);
        // Defaults apply when a key is absent. A width of 1.0 fills the screen width, and a height
        // of -1 keeps WRAP_CONTENT. A gy of 3 puts the banner at the bottom, not at the field
        // default of 2.
        double width = ULTool.getDouble(styleInfo, "width", 1.0);
        double height = ULTool.getDouble(styleInfo, "height", -1.0);
        int gx = ULTool.getInt(styleInfo, "gx", 2);
        int gy = ULTool.getInt(styleInfo, "gy", 3);
        double x = ULTool.getDouble(styleInfo, "x", 0.0);
        double y = ULTool.getDouble(styleInfo, "y", 0.0);

        refreshSeconds = ULTool.getInt(styleInfo, "refresh", 0);

        // Values outside (0, 1] keep the earlier size. A width of 0.5 on a 1080 screen gives 540.
        if (width > 0 && width <= 1) {
          adWidth = (int) (screenWidth * width);
        }
        if (height > 0 && height <= 1) {
          adHeight = (int) (screenHeight * height);
        }
        if (gx == 1 || gx == 2 || gx == 3) {
          horizontalAlign = gx;
        }
        if (gy == 1 || gy == 2 || gy == 3) {
          verticalAlign = gy;
        }
        // Offsets are fractions of the screen and can be negative. An x of 0.1 on a 1080 width
        // gives 108 pixels.
        offsetX = (int) (screenWidth * x);
        offsetY = (int) (screenHeight * y);
      }
    }

    Logger.info(TAG, getAdvId() + ":" + "initAdv" + ":width:" + adWidth);
    Logger.info(TAG, getAdvId() + ":" + "initAdv" + ":height:" + adHeight);
    Logger.info(TAG, getAdvId() + ":" + "initAdv" + ":x:" + offsetX);
    Logger.info(TAG, getAdvId() + ":" + "initAdv" + ":y:" + offsetY);

    // The first banner prepared on an activity creates and attaches the root layout. Later
    // instances on that activity add their containers into the same layout.
    if (rootLayout == null || rootLayout.getContext() != activity) {
      // addContentView stacks the layout over the activity's content at full size, so the align
      // rules act against the whole screen.
      rootLayout = new RelativeLayout(activity);
      activity.addContentView(rootLayout, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    addBannerView(activity);

    // onCreate is called on the template before any load goes through it.
    template = new MMAdTemplate(activity, getAdvId());
    template.onCreate();

    adConfig = new MMAdConfig();
    adConfig.supportDeeplink = true;
    adConfig.imageWidth = 1080;
    adConfig.imageHeight = 1920;
    // The SDK renders each shown ad into this container.
    adConfig.setTemplateContainer(container);

    // 广告加载监听回调
    loadListener = new MMAdTemplate.TemplateAdListener() {

      @Override public void onTemplateAdLoaded(List<MMTemplateAd> templateAdList) {
        Logger.info(TAG, "onTemplateAdLoaded:arg=" + getAdvId());
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onTemplateAdLoaded", getAdvId()));
        if (templateAdList != null && !templateAdList.isEmpty()) {
          // Only the first ad of the list is used. The list keeps each ad once so that destroyAdv can
          // release all of them.
          currentAd = templateAdList.get(0);
          if (!loadedAds.contains(currentAd)) {
            loadedAds.add(currentAd);
          }
          // A show asked for before the load finished is met here, with old views cleared first.
          if (isShowPending()) {
            container.removeAllViews();
            currentAd.showAd(interactionListener);
          }
          setLoadState(1);
          notifyLoadSuccess();
        } else {
          Logger.error(TAG, "onTemplateAdLoaded:" + "size=0");
          AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onTemplateAdLoaded", getAdvId(), "size=0"));
          notifyLoadFailed("size=0");
          reportModuleCheck("size=0");
          // The failure paths set state 3 and the success path sets state 1, in each case before
          // any retry.
          setLoadState(3);
          retryLoad();
        }
      }

      @Override public void onTemplateAdLoadError(MMAdError mmAdError) {
        // Load errors use the SDK's toString, while onError below formats through
        // ULAdvXiaomi.getErrorMessage.
        String errorinfo = mmAdError.toString();

        Logger.error(TAG, "onTemplateAdLoadError:" + errorinfo);
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onTemplateAdLoadError", getAdvId(), errorinfo));
        notifyLoadFailed(errorinfo);
        reportModuleCheck(errorinfo);
        setLoadState(3);
        retryLoad();
      }
    };

    // 广告交互监听回调
    interactionListener = new MMTemplateAd.TemplateAdInteractionListener() {

      @Override public void onAdLoaded() {
        Logger.info(TAG, "onAdLoaded");
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdLoaded", getAdvId()));
      }

      @Override public void onAdShow() {
        Logger.info(TAG, "onAdShow:");
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdShow", getAdvId()));
        // 移动此view到父窗口顶端
        rootLayout.bringToFront();
        onAdvShown(null);
        setShowing(true);
        if (refreshSeconds >= 15) { // 刷新间隔不少于15秒时定时刷新
          if (refreshTask != null) {
            // Cancelling first stops two pending reloads from stacking when onAdShow fires again.
            refreshTask.cancel();
          }
          refreshTask = new TimerTask() {
            @Override public void run() {
              startLoad();
            }
          };
          // The delay is in milliseconds, so a refresh of 30 gives 30000. This is a one-shot task,
          // and each further onAdShow replaces it with the next reload.
          timer.schedule(refreshTask, refreshSeconds * 1000);
        }
      }

      @Override public void onError(MMAdError mmAdError) {
        String errorinfo = ULAdvXiaomi.getErrorMessage(mmAdError);
        Logger.error(TAG, "onError:" + errorinfo);
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onError", getAdvId(), errorinfo));
        // Stored so a later showAdv with no ad can report this text through onShowFailed.
        errorMessage = errorinfo;
        onShowFailed(errorinfo);
        // Clearing the ad makes the next showAdv take the reload path.
        currentAd = null;
        retryLoad();
      }

      @Override public void onAdClicked() {
        Logger.info(TAG, "onAdClicked");
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdClicked", getAdvId()));
        onAdvClicked(null);
      }

      @Override public void onAdDismissed() {
        Logger.info(TAG, "onAdDismissed");
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdDismissed", getAdvId()));
        onAdvClosed(null);
        // The refresh task is dropped before the reload, so a dismissed banner does not reload
        // twice.
        currentAd = null;
        if (refreshTask != null) {
          refreshTask.cancel();
          refreshTask = null;
        }
        startLoad();
      }

      @Override public void onAdRenderFailed() {
        String error = "渲染失败";
        Logger.error(TAG, "onAdRenderFailed:" + error);
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "initAdv", "onAdRenderFailed", getAdvId(), error));
        onShowFailed(error);
        currentAd = null;
        retryLoad();
      }
    };

    startLoad();
  }

  /**
   * template and adConfig are only set once initAdv has passed its guards.
   */
  @Override protected void loadAdv() {
    template.load(adConfig, loadListener);
  }

  @Override protected void resetAdv() {

  }

  /**
   * With no ad ready, the show fails with the last stored error and a load starts for the next
   * call.
   */
  @Override public void showAdv(JsonObject arg) {
    AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "showAdv", getAdvId()));
    if (currentAd != null) {
      currentAd.showAd(interactionListener);
    } else {
      Logger.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
      onShowFailed(errorMessage);
      startLoad();
    }
  }

  @Override public void closeAdv(JsonValue arg) {
    AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(TAG, "closeAdv", getAdvId()));
    removeBannerViews();
    if (currentAd != null) {
      // The destroyed ad leaves loadedAds, so destroyAdv does not destroy it a second time.
      currentAd.destroy();
      loadedAds.remove(currentAd);
      currentAd = null;
    }
    if (refreshTask != null) {
      refreshTask.cancel();
    }
    onAdvClosed(null);
    // Sends code 1 back through the caller's arg, then reloads so a later showAdv has an ad.
    ULAdvManager.sendAdvCallback(arg, 1, "关闭广告");
    startLoad();
  }

  @Override public void destroyAdv() {
    // 销毁资源
    Iterator<MMTemplateAd> it = loadedAds.iterator();
    while (it.hasNext()) {
      it.next().destroy();
    }
    loadedAds.clear();
    currentAd = null;
    if (refreshTask != null) {
      refreshTask.cancel();
      refreshTask = null;
    }
  }

  @Override public String getSdkClassName() {
    // Returns the simple name of ULAdvXiaomi rather than this class's own name.
    return ULAdvXiaomi.class.getSimpleName();
  }
}
