package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.ULAdvManager;

/**
 * Native ad placement of type banner. The tracker name is "ULAdvXiaomiNativeBanner_" followed by
 * the id.
 */
public class ULAdvXiaomiNativeBanner extends ULAdvXiaomiNativeBase {
    public ULAdvXiaomiNativeBanner(String id) {
        // e.g. id "123" gives "ULAdvXiaomiNativeBanner_123".
        super(id, ULAdvManager.typeExp.banner.name(), String.format("%s%s%s", ULAdvXiaomiNativeBanner.class.getSimpleName(), "_", id));
    }
}
