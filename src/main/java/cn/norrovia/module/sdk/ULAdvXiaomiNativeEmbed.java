/*
 * Embed-type Xiaomi native ad: it reuses ULAdvXiaomiNativeBase as is, supplying the embed type,
 * the key ULAdvXiaomiNativeEmbed_<id> and the old type name "embedded".
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.ULAdvManager;

public class ULAdvXiaomiNativeEmbed extends ULAdvXiaomiNativeBase {
    public ULAdvXiaomiNativeEmbed(String id) {
        super(id, ULAdvManager.typeExp.embed.name(), String.format("%s%s%s", ULAdvXiaomiNativeEmbed.class.getSimpleName(), "_", id));
        setOldTypeName(ULAdvManager.oldTypeExp.embedded.name());
    }
}
