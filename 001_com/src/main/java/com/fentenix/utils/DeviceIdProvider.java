/*
 * Builds a device identifier from hardware and system IDs, encodes it through TextCodec, and
 * caches it on the IPayApp instance so that later calls reuse it.
 */
package com.fentenix.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fentenix.IPayApp;

public class DeviceIdProvider {

	private static String computeDeviceId(Context context) {
		String uuid = null;
		String imei1 = DeviceUtil.getImei(context);
		String imei2 = DeviceUtil.getImei(context);

		// IMEI is read twice; if both reads agree or both are null it leads the key, otherwise the
		// CPU serial replaces it. A null part is joined as the text "null".
		if (imei1 != null && imei1.equals(imei2)
				|| imei1 == null && imei2 == null) {
			String knownUniqueId = DeviceUtil.getImei(context)
					+ DeviceUtil.getAndroidId(context)
					+ DeviceUtil.getUniqueId();
			uuid = TextCodec.encode(knownUniqueId, "UTF-8");

		} else {
			String knownUniqueId = DeviceUtil.getCpuSerial()
					+ DeviceUtil.getAndroidId(context)
					+ DeviceUtil.getUniqueId();
			uuid = TextCodec.encode(knownUniqueId, "UTF-8");
		}
		return uuid;
	}

	/**
	 * 获取设备ID
	 * 
	 */
	public static String getDeviceId() {
		if (!TextUtils.isEmpty(IPayApp.getInstance().getCachedDeviceId())) {
			return IPayApp.getInstance().getCachedDeviceId();
		}
		String res = computeDeviceId(IPayApp.getInstance().getContext());
		IPayApp.getInstance().setCachedDeviceId(res);
		return res;
	}
}
