/*
 * Interstitial-type Xiaomi native ad: it reuses ULAdvXiaomiNativeBase as is, supplying the inter
 * type, the key ULAdvXiaomiNativeInter_<id> and the old type name "interstitial".
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.ULAdvManager;

public class ULAdvXiaomiNativeInter extends ULAdvXiaomiNativeBase {
    public ULAdvXiaomiNativeInter(String id) {
        super(id, ULAdvManager.typeExp.inter.name(), String.format("%s%s%s", ULAdvXiaomiNativeInter.class.getSimpleName(), "_", id));
        setOldTypeName(ULAdvManager.oldTypeExp.interstitial.name());
    }
}
