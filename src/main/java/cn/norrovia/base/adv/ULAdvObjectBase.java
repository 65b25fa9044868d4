package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.Logger;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.JsonFieldUtils;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * One ad placement of one type. Subclasses set up the SDK objects in initAdv and fetch an ad in
 * loadAdv; this class keeps the state, the game's current request and the answers to it.
 */
public abstract class ULAdvObjectBase {
    /**
     * Retries stop after this many failures in a row; only notifyLoadSuccess resets the count.
     */
    private static final int MAX_RETRY = 3;
    private static final long RETRY_DELAY_MS = 5000;

    /**
     * The ad SDK has initialized.
     */
    protected boolean sdkInitialized;
    /**
     * initAdv has set this placement up.
     */
    protected boolean initialized;
    /**
     * 0 none, 1 loaded, 2 loading, 3 failed.
     */
    protected int advState;
    /**
     * The last load or show error, reported when a show finds nothing loaded.
     */
    protected String errorMessage;
    /**
     * Splash only: close the splash 1 s after the ad is dismissed.
     */
    protected boolean delayAfterDismiss;

    private final String advId;
    private final String type;
    private final String advKey;
    private String moduleName = "";
    private String oldTypeName = "";
    private ULAdvBase advModule;
    /**
     * The request every answer goes to; each requestShow replaces it, so answers for an earlier
     * request go to the newest one.
     */
    private JsonObject currentRequest;
    private boolean showPending;
    /**
     * Set when the SDK reported a failed init; a later request then fails at once.
     */
    private boolean sdkInitFailed;
    private int retryCount;
    private Handler handler;

    public ULAdvObjectBase(String advId, String type, String advKey) {
        this.advId = advId;
        this.type = type;
        this.advKey = advKey;
    }

    protected abstract void initAdv();

    protected abstract void loadAdv();

    public abstract void showAdv(JsonObject request);

    /**
     * Simple class name of the module (ULAdvBase) this ad belongs to.
     */
    public abstract String getSdkClassName();

    protected void resetAdv() {
    }

    protected void destroyAdv() {
    }

    public void closeAdv(JsonValue value) {
    }

    public void updateParams(JsonValue value) {
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setOldTypeName(String oldTypeName) {
        this.oldTypeName = oldTypeName;
    }

    /**
     * The placement id.
     */
    public String getAdvId() {
        return advId;
    }

    public String getAdvKey() {
        return advKey;
    }

    /**
     * The module name, under which native loader factories are registered.
     */
    public String getLoaderKey() {
        return moduleName;
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    void setAdvModule(ULAdvBase advModule) {
        this.advModule = advModule;
    }

    private void log(String... steps) {
        // The four fixed fields come first, then the steps; e.g. log("loadFailed", msg) gives six
        // parts: tag, type, oldTypeName, advId, "loadFailed", msg.
        String[] parts = new String[steps.length + 4];
        parts[0] = getLogTag();
        parts[1] = type;
        parts[2] = oldTypeName;
        parts[3] = advId;
        System.arraycopy(steps, 0, parts, 4, steps.length);
        AdvLogReporter.getInstance().report(AdvLogReporter.getInstance().build(parts));
    }

    /**
     * On true, sets the placement up and shows a request that was waiting for the SDK; on false,
     * a waiting request fails.
     */
    public void setSdkInitialized(boolean sdkInitialized) {
        this.sdkInitialized = sdkInitialized;
        // Always the inverse of sdkInitialized, so a later true clears an earlier failure.
        this.sdkInitFailed = !sdkInitialized;
        log("setSdkInitialized", String.valueOf(sdkInitialized));
        if (sdkInitialized) {
            // initAdv runs on every true call, before the waiting request is shown, so showAdv
            // finds the placement set up.
            initAdv();
            if (showPending && currentRequest != null) {
                showAdv(currentRequest);
            }
        } else if (showPending && currentRequest != null) {
            // Cleared before onShowFailed, so a second false call does not fail the same request
            // twice.
            showPending = false;
            onShowFailed("sdk init failed");
        }
    }

    /**
     * The game's show request: kept as the request the answers go to, and shown now when the SDK
     * is ready. It stays pending until an ad is shown unless an ad is loaded already.
     */
    public void requestShow(JsonObject request) {
        currentRequest = request;
        // Pending unless state is 1 (loaded).
        showPending = advState != 1;
        log("requestShow", String.valueOf(request));
        // With the SDK neither ready nor failed, the request just waits for setSdkInitialized.
        if (sdkInitialized) {
            showAdv(request);
        } else if (sdkInitFailed) {
            showPending = false;
            onShowFailed("sdk init failed");
        }
    }

    public boolean isShowPending() {
        return showPending;
    }

    public void setShowing(boolean showing) {
        log("setShowing", String.valueOf(showing));
    }

    public void setLoadState(int state) {
        advState = state;
    }

    /**
     * Starts a load once initAdv has run.
     */
    public void startLoad() {
        // Before initAdv sets initialized nothing loads, and a posted retry does nothing.
        if (!initialized) {
            return;
        }
        // Marked loading before loadAdv, so a state set by a callback inside loadAdv is not
        // overwritten.
        advState = 2;
        reportAdvRequest();
        loadAdv();
    }

    /**
     * Loads again after 5 s, 10 s, 15 s; after three failed tries it stops until a load succeeds.
     */
    protected void retryLoad() {
        if (retryCount >= MAX_RETRY) {
            log("retryLoad", "stop");
            return;
        }
        retryCount++;
        log("retryLoad", String.valueOf(retryCount));
        // Created once, on the main looper, so retried loads always run on the main thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startLoad();
            }
        }, retryCount * RETRY_DELAY_MS);
    }

    public void notifyLoadSuccess() {
        retryCount = 0;
        log("loadSuccess");
    }

    public void notifyLoadFailed(String msg) {
        errorMessage = msg;
        log("loadFailed", msg);
    }

    /**
     * Sends the message to the module check through the module's callback event.
     */
    public void reportModuleCheck(String msg) {
        // The module given through setAdvModule wins; otherwise it is looked up by
        // getSdkClassName. With neither, the message is dropped.
        ULAdvBase module = advModule != null ? advModule : ULAdvManager.advMap.get(getSdkClassName());
        if (module != null) {
            // e.g. advKey "ULAdvXiaomiNativeBanner_123" and msg "show" give
            // "ULAdvXiaomiNativeBanner_123:show".
            module.dispatchCallback(advKey + ":" + msg);
        }
    }

    public void reportAdvRequest() {
        log("request");
    }

    public void reportAdvShow() {
        log("show");
    }

    public void reportAdvError(String msg) {
        log("error", msg);
    }

    public void onShowFailed(String msg) {
        Logger.error(getLogTag(), "onShowFailed:" + msg);
        answer("showFailed", 0, msg, null);
        // A failed splash still closes the splash and opens the game.
        if (ULAdvManager.typeExp.splash.name().equals(type)) {
            ULSplashActivity.finishSplash(true);
        }
    }

    public void onAdvShown(JsonObject data) {
        // Only a shown ad clears showPending.
        showPending = false;
        answer("shown", 1, "show", data);
    }

    public void onAdvClicked(JsonObject data) {
        answer("clicked", 1, "click", data);
    }

    public void onAdvClosed(JsonObject data) {
        answer("closed", 1, "close", data);
    }

    public void notifyReward() {
        answer("reward", 1, "reward", null);
    }

    public void notifyVideoComplete() {
        answer("complete", 1, "complete", null);
    }

    public void notifyShowStart() {
        answer("start", 1, "start", null);
    }

    /**
     * Answers the current request, or the module check when the request came from it.
     */
    private void answer(String step, int code, String msg, JsonObject data) {
        log(step, msg);
        JsonObject request = currentRequest;
        // With no current request getBoolean gives false, so the answer goes to sendAdvCallback.
        if (JsonFieldUtils.getBoolean(request, "isModuleCheck", false)) {
            // data is added as JSON text after a colon, e.g. "show:{...}".
            reportModuleCheck(msg + (data != null ? ":" + data : ""));
            return;
        }
        ULAdvManager.sendAdvCallback(request, advKey, code, msg, data);
    }
}
