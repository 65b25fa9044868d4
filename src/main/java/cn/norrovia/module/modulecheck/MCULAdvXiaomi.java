/*
 * Supplies the Xiaomi-specific values that MCULAdvBase needs: the callback event name, the simple
 * name of the SDK module class, a display label, the SDK name and the ad types. registerAdTypes
 * passes an ordered list of display labels and a map from each label to an English type name.
 */
package cn.norrovia.module.modulecheck;

import cn.norrovia.module.sdk.ULAdvXiaomi;

import java.util.HashMap;

public class MCULAdvXiaomi extends MCULAdvBase {

    @Override
    public String getCallbackEventName() {
        // The same event name that ULAdvXiaomi.dispatchCallback fires.
        return "eventShowXiaomiAdvCallBack";
    }

    @Override
    public String getAdvClassName() {
        return ULAdvXiaomi.class.getSimpleName();
    }

    @Override
    public String getDisplayLabel() {
        return "小米广告:";
    }

    @Override
    public String getSdkName() {
        return "Xiaomi";
    }

    @Override
    public String getModuleName() {
        // Uses the runtime class, so a subclass would report its own name.
        return this.getClass().getSimpleName();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void registerAdTypes() {

        // The array fixes the display order, which the HashMap below does not keep; every label
        // here has an entry in the map.
        String[] typeNames = new String[]{
                "默认",
                "插屏",
                "全屏视频",
                "视频",
                "横幅",
                "原生模板(自定义)",
                "原生模板(插屏)",
                "原生模板(横幅)",
                "原生插屏",
                "原生横幅",
                "原生嵌入"
        };
        HashMap<String, String> localToServer = new HashMap<>();
        // Apart from this default entry, the mapped names are the ten types that
        // ULAdvXiaomi.registerEvents registers.
        localToServer.put("默认", "default");

        localToServer.put("插屏", "Inter");
        localToServer.put("全屏视频", "InterVideo");
        localToServer.put("视频", "Video");
        localToServer.put("横幅", "Banner");
        localToServer.put("原生模板(自定义)", "Template");
        localToServer.put("原生模板(插屏)", "TemplateInter");
        localToServer.put("原生模板(横幅)", "TemplateBanner");
        localToServer.put("原生插屏", "NativeInter");
        localToServer.put("原生横幅", "NativeBanner");
        localToServer.put("原生嵌入", "NativeEmbed");
        setTypeNames(typeNames);
        setTypeMap(localToServer);
    }
}
