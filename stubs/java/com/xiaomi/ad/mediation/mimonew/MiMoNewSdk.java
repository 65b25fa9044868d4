// Stand-in for the ad SDK's init entry: not the real service. An empty or "0" app id fails,
// any other succeeds; the answer is posted on the main looper.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;

import com.xiaomi.ad.mediation.AdPlaceholder;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
                            final IMediationConfigInitListener listener) {
        final boolean ok = !AdPlaceholder.isEmpty(appId) && !"0".equals(appId);
        AdPlaceholder.post(() -> {
            if (ok) {
                listener.onSuccess();
            } else {
                listener.onFailed(-1);
            }
        });
    }
}
