package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * A native ad placement: the game draws the ad from its data and reports clicks and closes back.
 */
public abstract class ULAdvNativeObjectBase extends ULAdvObjectBase {
    private boolean nativeShown;
    private JsonObject nativeData;

    public ULAdvNativeObjectBase(String advId, String type, String advKey) {
        super(advId, type, advKey);
    }

    protected abstract void handleNativeClick(JsonValue value);

    protected abstract void handleNativeClose(JsonValue value);

    public boolean isNativeShown() {
        return nativeShown;
    }

    public void setNativeShown(boolean nativeShown) {
        this.nativeShown = nativeShown;
    }

    /**
     * The ad's fields, sent as the data of the next onAdvShown(null).
     */
    public void setNativeData(JsonObject nativeData) {
        this.nativeData = nativeData;
    }

    @Override
    public void onAdvShown(JsonObject data) {
        // Stored data is used once and then cleared; a call with its own data leaves the stored
        // data for a later call.
        if (data == null && nativeData != null) {
            data = nativeData;
            nativeData = null;
        }
        super.onAdvShown(data);
    }
}
