package com.fentenix.e.c;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.fentenix.network2.DeviceContext;
import com.fentenix.statistics.UploadConfig;

import org.json.JSONArray;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/**
 * 收集已安装应用列表, 写入待上传的缓存文件
 */
public class InstalledAppsCollector {
	private static InstalledAppsCollector instance;
	private volatile int pendingCount;

	public static synchronized InstalledAppsCollector getInstance() {
		if (instance == null) {
			instance = new InstalledAppsCollector();
		}
		return instance;
	}

	public void collectInstalledApps() {
		Context context = DeviceContext.getInstance().getContext();
		File cacheFile = UploadConfig.getInstance().getCacheFile();
		if (context == null || cacheFile == null) {
			return;
		}
		try {
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
			JSONArray apps = new JSONArray();
			for (PackageInfo info : packages) {
				apps.put(info.packageName);
			}
			FileWriter writer = new FileWriter(cacheFile);
			writer.write(apps.toString());
			writer.close();
			pendingCount = apps.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getPendingCount() {
		return pendingCount;
	}

	/** 已上传后清零 */
	public void clearPending() {
		pendingCount = 0;
	}
}
