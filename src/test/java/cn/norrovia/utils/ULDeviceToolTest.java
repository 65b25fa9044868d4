/*
 * Tests whether ULDeviceTool reads device data only after privacy consent. With consent off, its
 * package lists, secure settings and typed result methods return empty or default values. With
 * consent on, those calls read real data, and the typed result methods forward to pro. android_id
 * is read once and kept in KeyValueCache, even when it is missing. invoke runs reflected calls and
 * replaces identifier getters with blank values, while other methods pass through.
 */
package cn.norrovia.utils;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.norrovia.base.NorroVia;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWifiInfo;

import yaq.pro;

@RunWith(RobolectricTestRunner.class)
public class ULDeviceToolTest {
    /**
     * Shared key, so every put, read and cache lookup below names the same setting.
     */
    private static final String ID = Settings.Secure.ANDROID_ID;
    /**
     * The same argument array goes to both ULDeviceTool and pro, so the forwarding checks compare
     * identical calls.
     */
    private final Object[] args = {"x", 5};

    @Test
    public void consentGatesDeviceReadsAndForwarding() {
        Application app = NorroVia.getApplication();
        ContentResolver cr = app.getContentResolver();
        // Values are stored before any read, so the nulls seen before consent come from the gate
        // and not from absent settings.
        Settings.Secure.putString(cr, ID, "id-1");
        Settings.Secure.putString(cr, "bluetooth_name", "phone");

        // The checks below depend on consent starting off: each call must give its type's default
        // (empty list, null, 0, false).
        assertFalse(NorroVia.isPrivacyAgreed());
        assertTrue(ULDeviceTool.getInstalledApplications(0).isEmpty());
        assertTrue(ULDeviceTool.getInstalledPackages(0).isEmpty());
        assertNull(ULDeviceTool.getSettingsSecureString(cr, ID));
        assertNull(ULDeviceTool.getSettingsSecureString(cr, "bluetooth_name"));
        assertEquals(0, ULDeviceTool.getBresult(3, 5, args));
        assertEquals(0, ULDeviceTool.getCresult(3, 5, args));
        // A delta of 0 makes the double and float comparisons exact.
        assertEquals(0, ULDeviceTool.getDresult(3, 5, args), 0);
        assertEquals(0, ULDeviceTool.getFresult(3, 5, args), 0);
        assertEquals(0, ULDeviceTool.getIresult(3, 5, args));
        assertEquals(0, ULDeviceTool.getJresult(3, 5, args));
        assertEquals(0, ULDeviceTool.getSresult(3, 5, args));
        assertFalse(ULDeviceTool.getZresult(3, 5, args));
        assertNull(ULDeviceTool.getobjresult(3, 5, args));

        // Turning consent on makes the same calls below read real data.
        NorroVia.setPrivacyAgreed(true);
        assertTrue(NorroVia.isPrivacyAgreed());
        // Robolectric's package manager lists the app's own package, so finding it shows the list
        // came from a real query.
        boolean own = false;
        for (PackageInfo p : ULDeviceTool.getInstalledPackages(0)) {
            own |= p.packageName.equals(app.getPackageName());
        }
        assertTrue(own);
        assertFalse(ULDeviceTool.getInstalledApplications(0).isEmpty());
        // android_id is read once, then served from the cache; other keys are read each time.
        assertEquals("id-1", ULDeviceTool.getSettingsSecureString(cr, ID));
        // Both values change after the first android_id read, so the next reads show which key
        // goes through the cache.
        Settings.Secure.putString(cr, ID, "id-2");
        Settings.Secure.putString(cr, "bluetooth_name", "tablet");
        assertEquals("id-1", ULDeviceTool.getSettingsSecureString(cr, ID));
        // The cached copy sits under the name ULDeviceTool and the key android_id; the null
        // default would show if nothing were stored.
        assertEquals("id-1", KeyValueCache.getInstance().getString(app, "ULDeviceTool", ID, null));
        assertEquals("tablet", ULDeviceTool.getSettingsSecureString(cr, "bluetooth_name"));

        // With consent on, each typed result method must return what pro returns for the same
        // arguments 3, 5 and args.
        assertEquals(pro.getBresult(3, 5, args), ULDeviceTool.getBresult(3, 5, args));
        assertEquals(pro.getCresult(3, 5, args), ULDeviceTool.getCresult(3, 5, args));
        assertEquals(pro.getDresult(3, 5, args), ULDeviceTool.getDresult(3, 5, args), 0);
        assertEquals(pro.getFresult(3, 5, args), ULDeviceTool.getFresult(3, 5, args), 0);
        assertEquals(pro.getIresult(3, 5, args), ULDeviceTool.getIresult(3, 5, args));
        assertEquals(pro.getJresult(3, 5, args), ULDeviceTool.getJresult(3, 5, args));
        assertEquals(pro.getSresult(3, 5, args), ULDeviceTool.getSresult(3, 5, args));
        assertEquals(pro.getZresult(3, 5, args), ULDeviceTool.getZresult(3, 5, args));
        assertEquals(pro.getobjresult(3, 5, args), ULDeviceTool.getobjresult(3, 5, args));
    }

    @Test
    public void missingAndroidIdIsRememberedAsEmpty() {
        ContentResolver cr = NorroVia.getApplication().getContentResolver();
        NorroVia.setPrivacyAgreed(true);
        // A null android_id reads as null once, but the miss is cached as an empty string, so the
        // later value "late" is never read and the second call returns "".
        Settings.Secure.putString(cr, ID, null);
        assertNull(ULDeviceTool.getSettingsSecureString(cr, ID));
        Settings.Secure.putString(cr, ID, "late");
        assertEquals("", ULDeviceTool.getSettingsSecureString(cr, ID));
    }

    @Test
    public void invokeBlanksIdentifierGettersAndPassesOthersThrough() throws Exception {
        // Consent stays off until near the end, and each telephony identifier getter run through
        // invoke comes back as an empty string.
        TelephonyManager tm = NorroVia.getApplication().getSystemService(TelephonyManager.class);
        for (String name : new String[] {"getDeviceId", "getImei", "getSimOperator", "getSubscriberId",
                "getSimOperatorName", "getNetworkOperatorName", "getNetworkOperator"}) {
            assertEquals(name, "", ULDeviceTool.invoke(TelephonyManager.class.getMethod(name), tm, new Object[0]));
        }
        // getNetworkType is answered with 0, while getPhoneType passes through to the real call.
        assertEquals(0, ULDeviceTool.invoke(TelephonyManager.class.getMethod("getNetworkType"), tm, new Object[0]));
        assertEquals(tm.getPhoneType(), ULDeviceTool.invoke(TelephonyManager.class.getMethod("getPhoneType"), tm, new Object[0]));

        // Every WifiInfo field gets a real value first, so an empty or zero result proves that
        // invoke replaced it.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        ShadowWifiInfo w = Shadows.shadowOf(wifi);
        w.setSSID("home");
        w.setMacAddress("02:00:00:00:00:01");
        w.setBSSID("02:00:00:00:00:02");
        w.setInetAddress(InetAddress.getByName("10.0.0.2"));
        w.setRssi(-50);
        for (String name : new String[] {"getSSID", "getMacAddress", "getBSSID"}) {
            assertEquals(name, "", ULDeviceTool.invoke(WifiInfo.class.getMethod(name), wifi, new Object[0]));
        }
        // The IP address comes back as 0, while the RSSI of -50 passes through unchanged.
        assertEquals(0, ULDeviceTool.invoke(WifiInfo.class.getMethod("getIpAddress"), wifi, new Object[0]));
        assertEquals(-50, ULDeviceTool.invoke(WifiInfo.class.getMethod("getRssi"), wifi, new Object[0]));

        // getHardwareAddress yields null for every network interface on the host running the test.
        Method mac = NetworkInterface.class.getMethod("getHardwareAddress");
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            assertNull(ULDeviceTool.invoke(mac, ni, new Object[0]));
        }
        // A call with no device meaning, String.substring(1) on "ab", runs normally and yields
        // "b".
        assertEquals("b", ULDeviceTool.invoke(String.class.getMethod("substring", int.class), "ab", new Object[] {1}));

        PackageManager pm = NorroVia.getApplication().getPackageManager();
        Method packages = PackageManager.class.getMethod("getInstalledPackages", int.class);
        // The package list through invoke follows the same consent gate: empty before consent,
        // non-empty once it is given.
        assertEquals(Collections.emptyList(), ULDeviceTool.invoke(packages, pm, new Object[] {0}));
        NorroVia.setPrivacyAgreed(true);
        assertFalse(((List<?>) ULDeviceTool.invoke(packages, pm, new Object[] {0})).isEmpty());
    }
}
