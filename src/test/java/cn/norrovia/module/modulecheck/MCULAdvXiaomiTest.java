/*
 * Robolectric test of the module-check dialog that ULSplashActivity opens when the config's
 * module_check is 1. The picked ad type and the typed id are sent as eventShowXiaomi, and each
 * answer on eventShowXiaomiAdvCallBack is also shown as a toast.
 */
package cn.norrovia.module.modulecheck;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.norrovia.SdkTestSupport;
import cn.norrovia.base.ULConfig;
import cn.norrovia.events.EventCenter;
import cn.norrovia.launch.ULSplashActivity;

import static cn.norrovia.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The module check as the launcher starts it when module_check is 1.
 */
@RunWith(RobolectricTestRunner.class)
public class MCULAdvXiaomiTest {

    @Test
    public void dialogSendsThePickedTypeAndShowsTheAnswers() {
        SdkTestSupport.reset();
        ULConfig.load(RuntimeEnvironment.getApplication());
        ULConfig.getConfig().set("module_check", 1);
        List<Object> shows = new ArrayList<>();
        List<Object> answers = new ArrayList<>();
        // Both listeners are added before the activity is built, so the dialog's first dispatch is
        // captured.
        EventCenter.getInstance().addEventListener("eventShowXiaomi", -2, event -> shows.add(event.data));
        EventCenter.getInstance().addEventListener("eventShowXiaomiAdvCallBack", -1, event -> answers.add(event.data));
        Robolectric.buildActivity(ULSplashActivity.class).setup();
        idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("小米广告:", shadowOf(dialog).getTitle().toString());
        // There are eleven items, so index 10 used below is the last one; it sends type
        // NativeEmbed.
        assertEquals(Arrays.asList("默认", "插屏", "全屏视频", "视频", "横幅", "原生模板(自定义)", "原生模板(插屏)",
                "原生模板(横幅)", "原生插屏", "原生横幅", "原生嵌入"), Arrays.asList(shadowOf(dialog).getItems()));

        ((EditText) shadowOf(dialog).getView()).setText("p1");
        shadowOf(dialog).clickOnItem(10);
        idle();
        assertEquals("{\"type\":\"NativeEmbed\",\"id\":\"p1\",\"isModuleCheck\":true}", shows.get(0).toString());
        assertTrue(answers.get(0).toString().startsWith("ULAdvXiaomiNativeEmbed_p1:show:{\"title\":\"AD p1\""));
        // The toast count matches the answer count one for one, and the latest toast is the latest
        // answer.
        assertEquals(answers.size(), ShadowToast.shownToastCount());
        assertEquals(answers.get(answers.size() - 1), ShadowToast.getTextOfLatestToast());

        // Item 0 answers with the init result, which is shown as a toast.
        shadowOf(dialog).clickOnItem(0);
        idle();
        assertEquals("ULAdvXiaomi初始化成功", ShadowToast.getTextOfLatestToast());
    }
}
