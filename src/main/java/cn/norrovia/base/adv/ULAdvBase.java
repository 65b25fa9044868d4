package cn.norrovia.base.adv;

import cn.norrovia.base.Logger;
import cn.norrovia.events.EventCenter;
import cn.norrovia.events.EventData;
import cn.norrovia.utils.JsonFieldUtils;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One ad platform module: inits its SDK, answers its show event and owns the ad objects made for
 * it, one per class and placement id.
 */
public abstract class ULAdvBase {
    /**
     * The simple class name, used as the log tag and as the prefix of the init status message.
     */
    private final String tag = getClass().getSimpleName();
    private final Set<String> advTypes = new HashSet<>();
    private final Map<String, ULAdvObjectBase> advObjects = new LinkedHashMap<>();
    /**
     * The SDK init result, null until the SDK has answered.
     */
    private Boolean initResult;

    public abstract String getPlacementConfig(String channelName);

    public abstract void initModule();

    public abstract void registerEvents();

    /**
     * Sends a message to the module check (its callback event).
     */
    protected abstract void dispatchCallback(String callback);

    public abstract void release();

    public abstract JsonObject buildExtras(JsonObject extras);

    public abstract String getPlacementKey(String adType);

    /**
     * Listens on eventName for {type, id, action}. The ad class is this module's class name
     * followed by the type, e.g. ULAdvXiaomi + "Inter".
     */
    protected void registerAdvTypes(String eventName, String... types) {
        for (String type : types) {
            // Only types registered here are accepted by handleAdvEvent; any other type answers
            // code 0.
            advTypes.add(type);
        }
        EventCenter.getInstance().addEventListener(eventName, -1, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                event.consume();
                // Data may come as JSON or as a JSON string. Any other kind becomes an empty
                // object, so all its fields read as "".
                handleAdvEvent(toJsonObject(event.data));
            }
        });
    }

    private static JsonObject toJsonObject(Object data) {
        if (data instanceof JsonValue) {
            return JsonFieldUtils.asObject((JsonValue) data, new JsonObject());
        }
        if (data instanceof String) {
            return JsonFieldUtils.asObject(JsonFieldUtils.parseJson((String) data), new JsonObject());
        }
        return new JsonObject();
    }

    private void handleAdvEvent(JsonObject data) {
        String type = JsonFieldUtils.getString(data, "type", "");
        String id = JsonFieldUtils.getString(data, "id", "");
        String action = JsonFieldUtils.getString(data, "action", "");
        Logger.info(tag, "handleAdvEvent:" + data);
        // Type "default" only reports the SDK init state to the module check and touches no ad
        // object.
        if ("default".equals(type)) {
            dispatchCallback(tag + (initResult == null ? "初始化中" : initResult ? "初始化成功" : "初始化失败"));
            return;
        }
        if (!advTypes.contains(type)) {
            Logger.error(tag, "handleAdvEvent: unknown type " + type);
            ULAdvManager.sendAdvCallback(data, 0, "不支持的广告类型:" + type);
            return;
        }
        // Full class name plus type, e.g. a module class ending in ULAdvXiaomi with type Inter
        // names the class ending in ULAdvXiaomiInter.
        ULAdvObjectBase advObject = getAdvObject(getClass().getName() + type, id);
        if (advObject == null) {
            ULAdvManager.sendAdvCallback(data, 0, "广告创建失败:" + type);
            return;
        }
        if ("close".equals(action)) {
            if (advObject instanceof ULAdvNativeObjectBase) {
                ((ULAdvNativeObjectBase) advObject).handleNativeClose(data);
            } else {
                advObject.closeAdv(data);
            }
        } else if ("click".equals(action)) {
            if (advObject instanceof ULAdvNativeObjectBase) {
                ((ULAdvNativeObjectBase) advObject).handleNativeClick(data);
            } else {
                Logger.warn(tag, "handleAdvEvent: click on a non-native ad " + type);
            }
        } else {
            // Any other action, including none, is a show request.
            advObject.requestShow(data);
        }
    }

    /**
     * The object of this class and id, created (constructor (String id)) and added on first use;
     * null when the class cannot be made.
     */
    private ULAdvObjectBase getAdvObject(String className, String id) {
        // Keyed by class name and id, so each placement id gets its own object; an id of "" is a
        // key like any other.
        ULAdvObjectBase advObject = advObjects.get(objectKey(className, id));
        if (advObject != null) {
            return advObject;
        }
        try {
            // The class needs a public constructor taking the id string. A missing class or
            // constructor gives null, which the caller answers with code 0.
            advObject = (ULAdvObjectBase) Class.forName(className).getConstructor(String.class).newInstance(id);
        } catch (Exception e) {
            Logger.error(tag, "getAdvObject: " + className + " " + e);
            return null;
        }
        addAdvObject(advObject);
        return advObject;
    }

    private static String objectKey(String className, String id) {
        return className + "_" + id;
    }

    /**
     * Keeps the object for this module and passes it the SDK init result when known.
     */
    public void addAdvObject(ULAdvObjectBase advObject) {
        // An object with the same class and id replaces the one kept before.
        advObjects.put(objectKey(advObject.getClass().getName(), advObject.getAdvId()), advObject);
        advObject.setAdvModule(this);
        // An object added before the SDK answers gets the result later, from setInitResult.
        if (initResult != null) {
            advObject.setSdkInitialized(initResult);
        }
    }

    /**
     * Remembers the SDK init result and hands it to every object.
     */
    protected void setInitResult(boolean result) {
        initResult = result;
        // Iterates a copy, so objects added during the callback do not break the loop.
        for (ULAdvObjectBase advObject : new ArrayList<>(advObjects.values())) {
            advObject.setSdkInitialized(result);
        }
    }

    /**
     * Called when the game ends: destroys every object's ads, then releases the module.
     */
    public void destroy() {
        // Objects are destroyed in the order they were added, all before release().
        List<ULAdvObjectBase> objects = new ArrayList<>(advObjects.values());
        for (ULAdvObjectBase advObject : objects) {
            advObject.destroyAdv();
        }
        release();
    }
}
