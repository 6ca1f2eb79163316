/*
 * Holds one process-wide store of device and app details, such as ids, local IP, screen size, CPU,
 * disk, build and location data, for the network layer. init (or loadContext) must run first: most
 * getters read the stored application Context and return null, empty or "N/A" values without it,
 * and some fail outright. Many getters compute their value once and cache it in a field, so later
 * calls return the first result even if the device state changes. Session ids and the debuggable
 * flag are kept alongside as shared state.
 */
package com.fentenix.network2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.fentenix.utils.TextCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Only reached through getInstance, since no other constructor call appears here.
 */
public final class DeviceContext {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static DeviceContext instance = null;

	private boolean debugEnabled = false;
	/**
	 * Set by init, which always replaces it, and by initSession, which only fills it when it is
	 * null.
	 */
	private String sessionId = null;
	private boolean initialized = false;

	private String deviceId;
	private String localIp;
	private String screenResolution;
	private String cpuInfo;
	private JSONObject diskSpaceInfo;
	private String model;
	private String manufacturer;
	private String osVersion;
	private String deviceFingerprint;

	/**
	 * Holds the application context, never an Activity, so this long-lived singleton does not pin
	 * a screen in memory.
	 */
	private Context context = null;
	/**
	 * Last location found by getLastLocation, returned again when permissions are missing or the
	 * lookup throws.
	 */
	private Location lastLocation;

	// 日志标签
	private String tag = "Global";

	/**
	 * The method is already synchronized, so the inner lock and second null check only repeat that
	 * guard. Either way, each caller gets the same instance.
	 */
	public static synchronized DeviceContext getInstance() {
		if (instance == null) {
			synchronized (DeviceContext.class) {
				if (instance == null) {
					instance = new DeviceContext();
				}
			}
		}

		return instance;
	}

	// 初始化一些参数
	public final void init(Context context) {
		// loadContext runs first so the flag is set only after a context is stored. Each init call
		// makes a fresh session id and drops any earlier one.
		this.loadContext(context);
		this.initialized = true;
		this.sessionId = UUID.randomUUID().toString();
	}

	public final Context getContext() {
		if (context == null) {
			Log.e(tag, "Global's Context is NULL");
		}
		return context;
	}

	public final void loadContext(Context context) {
		// Any Context passed in is reduced to its application context. A null argument throws
		// here, before any field changes.
		this.context = context.getApplicationContext();

		try {
			// True only for a build whose manifest marks it debuggable. Any error reading the flag
			// leaves it false.
			debugEnabled = (this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			if (debugEnabled)
				Log.w("Global", "HEY MAN!! DEBUG is ON");
		} catch (Exception e) {
			debugEnabled = false;
		}
	}

	public final void saveStatisticsTime() {
		if (context != null) {
			// The preference file and the key share one name. MODE_MULTI_PROCESS lets other
			// processes of the app see the stored time.
			SharedPreferences separences = context
					.getSharedPreferences("statistics_soft_list_time",
							Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor edit = separences.edit();
			edit.putLong("statistics_soft_list_time",
					System.currentTimeMillis());
			edit.commit();
		}
	}

	public final long getStatisticsTime() {
		if (context != null) {
			SharedPreferences separences = context
					.getSharedPreferences("statistics_soft_list_time",
							Context.MODE_MULTI_PROCESS);
			// Returns 0 when no time was ever saved, the same as when there is no context.
			Long long1 = separences.getLong("statistics_soft_list_time",
					(long) 0);
			return long1;
		} else {
			return 0;
		}

	}

	public final Looper getMainLooper() {
		if (context != null) {
			return context.getMainLooper();
		} else {
			return null;
		}

	}

	public final String getPackageName() {
		if (context != null) {
			return context.getPackageName();
		} else {
			return null;
		}

	}

	public final File getFilesDir() {
		if (context != null) {
			return context.getFilesDir();
		} else {
			return null;
		}

	}

	public final Object getSystemService(String name) {
		if (context != null) {
			return context.getSystemService(name);
		} else {
			return null;
		}
	}

	// 开始统计会话: 尚无会话ID时生成
	public final void initSession() {
		// Unlike init, this keeps an existing id, so repeated calls within one session return the
		// same value.
		if (sessionId == null) {
			sessionId = UUID.randomUUID().toString();
		}
	}

	public final String getSessionId() {
		return sessionId;
	}

	public final boolean isInitialized() {
		return initialized;
	}

	public final String getDeviceId() {
		if (deviceId != null) {
			return deviceId;
		}
		// With no context the manager is null, and the resulting exception is caught like any
		// other, so the cached value becomes "N/A". A null id from the platform is not cached, so
		// the next call asks again.
		TelephonyManager manager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			deviceId = manager.getDeviceId();
		} catch (Exception e) {
			deviceId = "N/A";
		}
		return deviceId;
	}

	// 获取无线IP
	public final String getLocalIp() {
		if (localIp != null) {
			return localIp;
		}
		try {

			// Only the interface named wlan0 is checked, and its first IPv4 address wins and is
			// cached. Example: a wlan0 with one IPv6 and one IPv4 address yields the IPv4 text.
			for (NetworkInterface nif : Collections
					.list(NetworkInterface.getNetworkInterfaces())) {
				if (nif.getDisplayName().equals("wlan0")) {
					for (InetAddress inetAddress : Collections.list(nif
							.getInetAddresses())) {
						if (inetAddress instanceof Inet4Address){
							localIp = inetAddress.getHostAddress();
							return localIp;
						}
								
					}
				}

			}
		} catch (SocketException e) {
			Log.e(tag, "getHardwareAddress fail");
		}

		// Reached when wlan0 is absent or has no IPv4 address. Nothing is cached, so a later call
		// scans again.
		return null;
	}

	public final String getMacAddress() {

		// Returns an empty string while NetworkStateHelper reports no connection.
		if (NetworkStateHelper.isConnected()) {

			return WifiMacHelper.getMacAddress2();

		} else {
			return "";
		}

	}

	// 获取分辩率
	public final String getScreenResolution() {
		if (screenResolution != null) {
			return screenResolution;
		}

		WindowManager mgr = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		mgr.getDefaultDisplay().getMetrics(metrics);
		// Example: a 1080 by 1920 display gives "1080*1920". The first result is cached for every
		// later call.
		screenResolution = metrics.widthPixels + "*" + metrics.heightPixels;
		return screenResolution;
	}

	// 网络类型
	public final String getDeviceKey() {
		NetworkState ns = NetworkStateHelper.getNetworkState();
		// Returns the name of the current network type from NetworkStateHelper, not a stored key.
		return ns.getType().getName() ;
	}

	// 电信，联通,移动等运营商
	public final String getOperatorName() {

		String opname = NetworkStateHelper.getOperatorName();

		if (opname == null) {
			return "";
		} else {
			return opname;
		}
	}

	// CPU信息
	public final String getCpuInfo() {
		if (cpuInfo != null) {
			return cpuInfo;
		}

		String[] strCpuInfo = { "", "" };

		String str1 = "/proc/cpuinfo";
		String str2 = "";
		BufferedReader localBufferedReader = null;

		try {
			FileReader fileReader = new FileReader(str1);
			localBufferedReader = new BufferedReader(fileReader, 8192);

			str2 = localBufferedReader.readLine();
			// Tokens from index 2 on are joined, each followed by a space. Example: "Processor :
			// ARMv7 rev 4" splits into six tokens, giving "ARMv7 rev 4 ".
			String[] arrayOfString = str2.split("\\s+");
			for (int i = 2; i < arrayOfString.length; i++) {
				strCpuInfo[0] = strCpuInfo[0] + arrayOfString[i] + " ";
			}

			str2 = localBufferedReader.readLine();
			arrayOfString = str2.split("\\s+");
			// Only the first line's text ends up in cpuInfo. This second-line token goes into the
			// other slot, which is not returned.
			strCpuInfo[1] += arrayOfString[2];

			localBufferedReader.close();
		} catch (IOException e) {
			Log.e(tag, "getCpuInfo fail");
		}

		cpuInfo = strCpuInfo[0];
		return cpuInfo;
	}

	// 磁盘大小,内部和外部磁盘
	public final JSONObject getDiskSpaceInfo() {
		try {
			if (diskSpaceInfo != null) {
				return diskSpaceInfo;
			}
			diskSpaceInfo = new JSONObject();
			long ex = 0, in = 0;
			// External size stays 0 when StorageHelper finds no external storage. Both sizes are
			// total bytes, not free space.
			if (StorageHelper.getExternalStorage() != null) {
				ex = StorageHelper.getExternalStorage().getTotalBytes();
			}

			in = StorageHelper.getInternalStorage().getTotalBytes();
			diskSpaceInfo.put("external", ex);
			// The key is spelled "innernal", and readers of this JSON must use that exact name.
			diskSpaceInfo.put("innernal", in);

			return diskSpaceInfo;

		} catch (Exception e) {
			Log.e(tag, "get disk space fail");
		}
		return null;

	}

	// ///////////////////////////////////手机信息////////////////////////////////////////////////

	// 手机型号
	public final String getModel() {
		if (model != null) {
			return model;
		}
		model = Build.MODEL;

		return model;
	}

	// 生产厂商
	public final String getManufacturer() {
		if (manufacturer != null) {
			return manufacturer;
		}
		manufacturer = Build.MANUFACTURER;
		return manufacturer;
	}

	// 操作系统版本
	public final String getOsVersion() {
		if (osVersion != null) {
			return osVersion;
		}
		// Example: a release string "X" gives "Android X".
		osVersion = "Android" + " " + Build.VERSION.RELEASE;
		return osVersion;
	}

	// 操作系统号内部版本
	public final String getBuildDisplay() {
		String BuildDisplay = Build.DISPLAY;
		return BuildDisplay;
	}

	// 时区
	public final String getTimeZoneName() {

		TimeZone zone = TimeZone.getDefault();

		// Short standard-time name of the default zone. Daylight saving is not reflected even
		// while it is in effect.
		return zone.getDisplayName(false, TimeZone.SHORT);
	}

	public final String getDeviceFingerprint() {
		if (deviceFingerprint != null)
			return deviceFingerprint;

		String deviceid = getDeviceId();
		String androidid = getAndroidId();
		String wifimac = WifiMacHelper.getMacAddress2();

		// Java turns a null part into the text "null" here, so a missing device id or MAC still
		// adds to the mixed string. The encoded result is cached.
		String mixId = deviceid + androidid + wifimac;
		deviceFingerprint = TextCodec.encode(mixId, "UTF-8");

		return deviceFingerprint;
	}

	public final String getAndroidId() {

		if (context != null) {

			// The ANDROID_ID key is read through Settings.System. A null result or a missing
			// context gives an empty string.
			String androidId = android.provider.Settings.System.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);

			if (androidId == null)
				return "";
			else {
				return androidId;
			}
		} else
			return "";

	}

	/**
	 * 判断是平板还是手机
	 * 
	 * @return 平板返回"pad",手机返回"phone"
	 */

	@SuppressWarnings("deprecation")
	public final String getDeviceType() {
		// Screen size buckets LARGE and XLARGE both count as "pad". Smaller buckets count as
		// "phone". This needs a stored context.
		final boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

		if (xlarge) { // 平板

			return "pad";
		} else {

			return "phone";
		}

	}

	// 基站
	public final GsmCellLocation getCellLocation2() {

		try {
			GsmCellLocation gcLocation = null;
			PackageManager pm = context.getPackageManager();

			// Both the fine and the coarse location permissions must be granted. If either is
			// missing the method returns null without asking the telephony service.
			boolean permissionLocText = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission("android.permission.ACCESS_FINE_LOCATION",
							getPackageName()));
			boolean permissionLocTel = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission(
							"android.permission.ACCESS_COARSE_LOCATION",
							getPackageName()));

			if (permissionLocText == true && permissionLocTel == true) {
				TelephonyManager tm = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The cast assumes a GSM cell. Any other kind, or any other failure, lands in the
				// catch and returns null.
				gcLocation = (GsmCellLocation) tm.getCellLocation();

			}

			return gcLocation;

		} catch (Exception e) {
			return null;
		}
	}

	// GPS位置
	public final Location getLastLocation() {

		try {
			PackageManager pm = context.getPackageManager();

			boolean permissionLocText = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission("android.permission.ACCESS_FINE_LOCATION",
							getPackageName()));
			boolean permissionLocTel = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission(
							"android.permission.ACCESS_COARSE_LOCATION",
							getPackageName()));

			// With both permissions, the best enabled provider under default Criteria is asked for
			// its last fix. A null fix also replaces the stored one.
			if (permissionLocText == true && permissionLocTel == true) {
				LocationManager locationManager;
				String serviceName = Context.LOCATION_SERVICE;
				locationManager = (LocationManager) this
						.getSystemService(serviceName);
				Criteria criteria = new Criteria();
				String provider = locationManager
						.getBestProvider(criteria, true);
				Location location = locationManager
						.getLastKnownLocation(provider);
				lastLocation = location;
				return location;
			}
			// Without both permissions, and likewise on an exception, the previously stored
			// location, possibly null, is returned.
			return lastLocation;
		} catch (Exception e) {
			return lastLocation;

		}

	}
}
