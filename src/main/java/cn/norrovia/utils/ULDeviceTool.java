/*
 * Sits between callers and device-identifying APIs, deciding per call whether to answer from the
 * platform, from a cache or with a fixed empty value. The get*result methods forward their three
 * arguments by reflection to same-named static methods on yaq.pro and give back 0, false or null
 * on any failure. getSettingsSecureString caches android_id through KeyValueCache under
 * SHARE_NAME. invoke stands in for Method.invoke and answers a fixed set of telephony, Wi-Fi and
 * network-interface getters with empty values even after consent. Consent is re-read on every
 * call, so results change as soon as it is granted.
 */
package cn.norrovia.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.Keep;
import androidx.annotation.RequiresApi;

import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroVia;

import java.lang.reflect.Method;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

/**
 * Static routing layer whose lookups are gated on NorroVia.isPrivacyAgreed(); before consent each
 * method returns an empty or zero value instead of querying the device.
 */
@Keep
public class ULDeviceTool {
	/**
	 * Tag for the package-list logs; the reflective methods log under their own names instead.
	 */
	private static final String TAG = "ULDeviceTool";
	/**
	 * Namespace for the android_id entry in KeyValueCache, equal to the log tag.
	 */
	private static final String SHARE_NAME = TAG;

	/**
	 * Resolves yaq.pro and its getBresult(int, int, Object[]) afresh on every call and unboxes the
	 * result. Any exception is caught and gives 0: a missing class or method, a throw inside the
	 * target (wrapped as InvocationTargetException), a null result failing to unbox, or a result
	 * of another wrapper type.
	 */
	public static byte getBresult(int param1, int param2, Object[] param3) {
		log("getBresult", param1, param2, param3);
		if (NorroVia.isPrivacyAgreed()) {
			try {
				@SuppressLint("PrivateApi")
				Class<?> clazz = Class.forName("yaq.pro");
				@SuppressLint("DiscouragedPrivateApi")
				Method method = clazz.getDeclaredMethod("getBresult", int.class, int.class, Object[].class);
				method.setAccessible(true);
				return (byte) method.invoke(null, param1, param2, param3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Same lookup and fallback as getBresult; 0 here is the char with code zero.
	 */
	public static char getCresult(int param1, int param2, Object[] param3) {
		log("getCresult", param1, param2, param3);
		if (NorroVia.isPrivacyAgreed()) {
			try {
				@SuppressLint("PrivateApi")
				Class<?> clazz = Class.forName("yaq.pro");
				@SuppressLint("DiscouragedPrivateApi")
				Method method = clazz.getDeclaredMethod("getCresult", int.class, int.class, Object[].class);
				method.setAccessible(true);
				return (char) method.invoke(null, param1, param2, param3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * The cast accepts only a Double, so a target returning, say, an Integer is caught as
	 * ClassCastException and yields 0.0.
	 */
	public static double getDresult(int param1, int param2, Object[] param3) {
		log("getDresult", param1, param2, param3);
		if (NorroVia.isPrivacyAgreed()) {
			try {
				@SuppressLint("PrivateApi")
				Class<?> clazz = Class.forName("yaq.pro");
				@SuppressLint("DiscouragedPrivateApi")
				Method method = clazz.getDeclaredMethod("getDresult", int.class, int.class, Object[].class);
				method.setAccessible(true);
				return (double) method.invoke(null, param1, param2, param3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public static float getFresult(int param1, int param2, Object[] param3) {
		log("getFresult", param1, param2, param3);
		if (NorroVia.isPrivacyAgreed()) {
			try {
				@SuppressLint("PrivateApi")
				Class<?> clazz = Class.forName("yaq.pro");
				@SuppressLint("DiscouragedPrivateApi")
				Method method = clazz.getDeclaredMethod("getFresult", int.class, int.class, Object[].class);
				method.setAccessible(true);
				return (float) method.invoke(null, param1, param2, param3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Before consent a new empty ArrayList is returned, so callers never need a null check; after
	 * consent the PackageManager list is returned directly.
	 */
	public static List<ApplicationInfo> getInstalledApplications(int flags) {
		Logger.logTag(TAG, "getInstalledApplications:flags=" + flags);
		if (NorroVia.isPrivacyAgreed()) {
			PackageManager pm = NorroVia.getApplication().getPackageManager();
			return pm.getInstalledApplications(flags);
		}
		return new ArrayList<>();
	}

	/**
	 * RequiresApi only informs lint, so the runtime SDK check below is what keeps older devices on
	 * the empty-list path even after consent.
	 */
	@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
	public static List<ApplicationInfo> getInstalledApplications(PackageManager.ApplicationInfoFlags flags) {
		Logger.logTag(TAG, "getInstalledApplications:flags=" + flags);
		if (NorroVia.isPrivacyAgreed()) {
			PackageManager pm = NorroVia.getApplication().getPackageManager();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				return pm.getInstalledApplications(flags);
			}
		}
		return new ArrayList<>();
	}

	public static List<PackageInfo> getInstalledPackages(int flags) {
		Logger.logTag(TAG, "getInstalledPackages:flags=" + flags);
		if (NorroVia.isPrivacyAgreed()) {
			PackageManager pm = NorroVia.getApplication().getPackageManager();
			return pm.getInstalledPackages(flags);
		}
		return new ArrayList<>();
	}

	@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
	public static List<PackageInfo> getInstalledPackages(PackageManager.PackageInfoFlags flags) {
		Logger.logTag(TAG, "getInstalledPackages:flags=" + flags);
		if (NorroVia.isPrivacyAgreed()) {
			PackageManager pm = NorroVia.getApplication().getPackageManager();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				return pm.getInstalledPackages(flags);
			}
		}
		return new ArrayList<>();
	}

	/**
	 * Always a fresh empty list; there is no consent check and no interface is read.
	 */
	public static List<InterfaceAddress> getInterfaceAddress() {
		return new ArrayList<>();
	}

	public static int getIresult(int param1, int param2, Object[] param3) {
		log("getIresult", param1, param2, param3);
		if (NorroVia.isPrivacyAgreed()) {
			try {
				@SuppressLint("PrivateApi")
				Class<?> clazz = Class.forName("yaq.pro");
				@SuppressLint("DiscouragedPrivateApi")
				Method method = clazz.getDeclaredMethod("getIresult", int.class, int.class, Object[].class);
				method.setAccessible(true);
				return (int) method.invoke(null, param1, param2, param3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Only a boxed Long passes the cast; other wrappers fall back to 0L like any other failure.
	 */
	public static long getJresult(int param1, int param2, Object[] param3) {
		log("getJresult", param1, param2, param3);
		if (NorroVia.isPrivacyAgreed()) {
			try {
				@SuppressLint("PrivateApi")
				Class<?> clazz = Class.forName("yaq.pro");
				@SuppressLint("DiscouragedPrivateApi")
				Method method = clazz.getDeclaredMethod("getJresult", int.class, int.class, Object[].class);
				method.setAccessible(true);
				return (long) method.invoke(null, param1, param2, param3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * A null name makes the string switch throw NullPointerException. Names other than android_id
	 * are read from Settings.Secure on every call after consent and give null before it.
	 */
	public static String getSettingsSecureString(ContentResolver cr, String name) {
		Logger.log("获取:" + name);
		String result = null;
		switch (name) {
			case Settings.Secure.ANDROID_ID:
				// android_id is read once and then served from the local cache
				String oldAndroidId = KeyValueCache.getInstance().getString(NorroVia.getApplication(), SHARE_NAME, name, null);
				// A miss before consent returns null and stores nothing, so the first call after
				// consent still queries the platform.
				if (oldAndroidId == null) {
					if (NorroVia.isPrivacyAgreed()) {
						result = Settings.Secure.getString(cr, name);
						// A null platform value is stored as "", so a device reporting null gives
						// null on this first call and "" from the cache on every later one.
						KeyValueCache.getInstance().putString(NorroVia.getApplication(), SHARE_NAME, name, result == null ? "" : result);
					}
				} else {
					result = oldAndroidId;
				}
				break;
			default:
				if (NorroVia.isPrivacyAgreed()) {
					result = Settings.Secure.getString(cr, name);
				}
		}
		return result;
	}

	public static short getSresult(int param1, int param2, Object[] param3) {
		log("getSresult", param1, param2, param3);
		if (NorroVia.isPrivacyAgreed()) {
			try {
				@SuppressLint("PrivateApi")
				Class<?> clazz = Class.forName("yaq.pro");
				@SuppressLint("DiscouragedPrivateApi")
				Method method = clazz.getDeclaredMethod("getSresult", int.class, int.class, Object[].class);
				method.setAccessible(true);
				return (short) method.invoke(null, param1, param2, param3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Called only for its side effects: any return value of the target is dropped and failures are
	 * just printed.
	 */
	public static void getVresult(int param1, int param2, Object[] param3) {
		log("getVresult", param1, param2, param3);
		if (NorroVia.isPrivacyAgreed()) {
			try {
				@SuppressLint("PrivateApi")
				Class<?> clazz = Class.forName("yaq.pro");
				@SuppressLint("DiscouragedPrivateApi")
				Method method = clazz.getDeclaredMethod("getVresult", int.class, int.class, Object[].class);
				method.setAccessible(true);
				method.invoke(null, param1, param2, param3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean getZresult(int param1, int param2, Object[] param3) {
		log("getZresult", param1, param2, param3);
		if (NorroVia.isPrivacyAgreed()) {
			try {
				@SuppressLint("PrivateApi")
				Class<?> clazz = Class.forName("yaq.pro");
				@SuppressLint("DiscouragedPrivateApi")
				Method method = clazz.getDeclaredMethod("getZresult", int.class, int.class, Object[].class);
				method.setAccessible(true);
				return (boolean) method.invoke(null, param1, param2, param3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns the target's result uncast; because missing consent and every exception also give
	 * null, a null result cannot be told apart from a failure.
	 */
	public static Object getobjresult(int param1, int param2, Object[] param3) {
		log("getobjresult", param1, param2, param3);
		if (NorroVia.isPrivacyAgreed()) {
			try {
				@SuppressLint("PrivateApi")
				Class<?> clazz = Class.forName("yaq.pro");
				@SuppressLint("DiscouragedPrivateApi")
				Method method = clazz.getDeclaredMethod("getobjresult", int.class, int.class, Object[].class);
				method.setAccessible(true);
				return method.invoke(null, param1, param2, param3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Forwards everything not intercepted, including a call with a null bean, and lets exceptions
	 * from the forwarded call propagate wrapped as Method.invoke wraps them.
	 */
	public static Object invoke(Method method, Object bean, Object[] args) throws Exception {
		// Device identifier lookups are answered with empty values instead of being forwarded
		if (bean != null) {
			// TelephonyManager, WifiInfo and NetworkInterface are matched by exact class name;
			// PackageManager is abstract, so any subclass of it is intercepted.
			if (bean.getClass().getName().equals(TelephonyManager.class.getName())) {
				// Matching is by name only, so every overload of, for example, getImei is answered
				// the same way.
				switch (method.getName()) {
					case "getDeviceId":
					case "getImei":
					case "getSimOperator":
					case "getSubscriberId":
					case "getSimOperatorName":
					case "getNetworkOperatorName":
					case "getNetworkOperator": {
						Logger.log("invoke:class:" + bean.getClass().getName() + ";->" + method.getName());
						return getEmptyString();
					}
					case "getNetworkType": {
						Logger.log("invoke:class:" + bean.getClass().getName() + ";->" + method.getName());
						// Autoboxed to Integer 0, matching the int return of the real getter, so
						// callers can unbox the Object result.
						return getZeroInt();
					}
					default:
						break;
				}
			} else if (bean.getClass().getName().equals(WifiInfo.class.getName())) {
				switch (method.getName()) {
					case "getSSID":
					case "getMacAddress":
					case "getBSSID": {
						Logger.log("invoke:class:" + bean.getClass().getName() + ";->" + method.getName());
						return getEmptyString();
					}
					case "getIpAddress": {
						Logger.log("invoke:class:" + bean.getClass().getName() + ";->" + method.getName());
						return getZeroInt();
					}
					default:
						break;
				}
			} else if (bean.getClass().getName().equals(NetworkInterface.class.getName())) {
				if (method.getName().equals("getHardwareAddress")) {
					Logger.log("invoke:class:" + bean.getClass().getName() + ";->" + method.getName());
					return getNullByteArray();
				}
			} else if (bean instanceof PackageManager) {
				if (method.getName().equals("getInstalledPackages") || method.getName().equals("getInstalledApplications")) {
					// Package listing is refused only before consent; afterwards, and for any
					// other PackageManager method, the call falls through to the real invoke.
					if (!NorroVia.isPrivacyAgreed()) {
						return new ArrayList<>();
					}
				}
			}
		}

		// Logs the declaring class, not the bean's runtime class as the intercept branches do.
		Logger.log("invoke:class:" + method.getDeclaringClass().getName() + ";->" + method.getName());
		return method.invoke(bean, args);
	}

	public static String getEmptyString() {
		return "";
	}

	public static byte[] getNullByteArray() {
		return null;
	}

	public static int getZeroInt() {
		return 0;
	}


	/**
	 * Writes under the given method name as tag. For example ("getIresult", 1, 2, {"a", null})
	 * gives "getIresult:param1=1,param2=2,param3=[<a><null>]"; an empty array leaves "param3="
	 * without brackets and a null array omits param3.
	 */
	private static void log(String tag, int param1, int param2, Object[] param3) {
		StringBuilder sb = new StringBuilder();
		sb.append(tag).append(":");
		sb.append("param1=");
		sb.append(param1);
		sb.append(",param2=");
		sb.append(param2);
		if (param3 != null) {
			sb.append(",param3=");
			if (param3.length > 0) {
				sb.append("[");
			}
			for (Object obj : param3) {
				sb.append("<");
				sb.append(obj);
				sb.append(">");
			}
			if (param3.length > 0) {
				sb.append("]");
			}
		}
		Logger.logTag(tag, sb.toString());
	}
}
