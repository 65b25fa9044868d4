package cn.norrovia.utils;

import android.content.Context;

/**
 * Resource ids looked up by name, so the SDK needs no R class of the game.
 */
public class ResUtils {

    /**
     * getIdentifier returns 0 when the package has no resource of that name and type.
     */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
