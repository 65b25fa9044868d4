// Stand-in for a loaded feed (native) ad: not the real service. Its texts and image addresses
// are made from the placement id.
package com.xiaomi.ad.mediation.feedad;

import com.xiaomi.ad.mediation.MMAdImage;

import java.util.Collections;
import java.util.List;

public class MMFeedAd {
    private final String placementId;

    MMFeedAd(String placementId) {
        this.placementId = placementId;
    }

    public String getTitle() {
        return "AD " + placementId;
    }

    public String getDescription() {
        return "Description of AD " + placementId;
    }

    public List<MMAdImage> getImageList() {
        return Collections.singletonList(new MMAdImage("file:///android_asset/ad/" + placementId + ".png"));
    }

    public MMAdImage getIcon() {
        return new MMAdImage("file:///android_asset/ad/" + placementId + "_icon.png");
    }

    public void destroy() {
        // Nothing is held, so nothing is freed.
    }
}
