/*
 * In registerAdTypes, a subclass fills typeNames and typeMap through the setters. start then
 * listens on the module's callback event, runs onStart, and opens a dialog of the type names with
 * an id field. Picking a row dispatches a request on "eventShow" plus the SDK name, carrying the
 * mapped type, the typed id and isModuleCheck. Order in start matters: setItems reads typeNames
 * when the dialog is built, and the listener must exist before any answer arrives.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.norrovia.base.Logger;
import cn.norrovia.events.EventCenter;
import cn.norrovia.events.EventData;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Module check of one ad module: shows a dialog of its ad types, sends the picked type to the
 * module's show event, and toasts every callback message the module sends back.
 */
public abstract class MCULAdvBase {
    private static final String TAG = "MCULAdvBase";
    /**
     * Stays empty until registerAdTypes sets it, in which case the dialog shows no rows.
     */
    private String[] typeNames = new String[0];
    /**
     * Maps each shown type name to the type string that is sent. A name with no entry makes the
     * lookup return null.
     */
    private Map<String, String> typeMap = new HashMap<>();

    public abstract String getCallbackEventName();

    public abstract String getAdvClassName();

    public abstract String getDisplayLabel();

    public abstract String getSdkName();

    public abstract String getModuleName();

    public abstract void onStart();

    public abstract void registerAdTypes();

    public void setTypeNames(String[] typeNames) {
        this.typeNames = typeNames;
    }

    public void setTypeMap(Map<String, String> typeMap) {
        this.typeMap = typeMap;
    }

    public void start(final Activity activity) {
        registerAdTypes();
        // Registered at priority 0 without consume(), so later listeners of the same event still
        // run. Each start adds one more listener, so calling start twice shows every message
        // twice.
        EventCenter.getInstance().addEventListener(getCallbackEventName(), 0, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                String message = String.valueOf(event.data);
                Logger.info(TAG, getModuleName() + ":" + message);
                ULTool.showToast(activity, message);
            }
        });
        onStart();
        // The id is read only when a row is clicked, so it can be edited between picks.
        final EditText idInput = new EditText(activity);
        idInput.setHint("id");
        new AlertDialog.Builder(activity)
                .setTitle(getDisplayLabel())
                .setView(idInput)
                .setItems(typeNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JsonObject data = new JsonObject();
                        data.set("type", typeMap.get(typeNames[which]));
                        data.set("id", idInput.getText().toString());
                        // With this flag set, ULAdvObjectBase.answer routes the ad's results
                        // through the module's callback event instead of the normal ad callback.
                        // That is how they reach the toast listener above.
                        data.set("isModuleCheck", true);
                        // The ad module's registerAdvTypes listener consumes the event; nobody
                        // consuming it means the module is not loaded.
                        if (!EventCenter.getInstance().dispatchEvent("eventShow" + getSdkName(), data)) {
                            String message = getAdvClassName() + " 未加载";
                            Logger.warn(TAG, message);
                            ULTool.showToast(activity, message);
                        }
                    }
                })
                .show();
    }
}
