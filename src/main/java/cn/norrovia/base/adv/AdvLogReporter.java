package cn.norrovia.base.adv;

import cn.norrovia.base.Logger;

/**
 * Records the steps of ad loading and showing as one log line each.
 */
public class AdvLogReporter {
    private static final String TAG = "AdvLogReporter";
    private static final AdvLogReporter instance = new AdvLogReporter();

    public static AdvLogReporter getInstance() {
        return instance;
    }

    /**
     * Joins the parts with ":", e.g. build("ULAdvXiaomiInter", "showAdv", "42") gives
     * "ULAdvXiaomiInter:showAdv:42".
     */
    public String build(String... parts) {
        // With no parts the result is an empty string.
        return String.join(":", parts);
    }

    public void report(String message) {
        // Logged at info level under this class's tag.
        Logger.info(TAG, message);
    }
}
