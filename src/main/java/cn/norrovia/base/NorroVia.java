package cn.norrovia.base;

import android.app.Application;

import cn.norrovia.utils.KeyValueCache;

/**
 * The application and the player's privacy consent, which gates login and device reads.
 */
public class NorroVia {

    private static final String PRIVACY_CACHE = "ul_privacy";
    private static final String PRIVACY_KEY = "agreed";

    /**
     * Null until ULApplication.onCreate has run.
     */
    public static Application getApplication() {
        return ULApplication.getInstance();
    }

    /**
     * False until setPrivacyAgreed stores a value, so login stays closed on a fresh install.
     */
    public static boolean isPrivacyAgreed() {
        return KeyValueCache.getInstance().getBoolean(getApplication(), PRIVACY_CACHE, PRIVACY_KEY, false);
    }

    /**
     * Called by the game's consent dialog.
     */
    public static void setPrivacyAgreed(boolean agreed) {
        KeyValueCache.getInstance().putBoolean(getApplication(), PRIVACY_CACHE, PRIVACY_KEY, agreed);
    }
}
