package com.fentenix.statistics;

import com.fentenix.network2.DeviceContext;

import java.io.File;

/**
 * 统计上传配置: 待上传的已安装应用列表缓存文件所在目录
 */
public class UploadConfig {
	private static UploadConfig instance;
	private File cacheDir;

	public static synchronized UploadConfig getInstance() {
		if (instance == null) {
			instance = new UploadConfig();
		}
		return instance;
	}

	public void load() {
		File filesDir = DeviceContext.getInstance().getFilesDir();
		if (filesDir != null) {
			cacheDir = new File(filesDir, FileTracer.logDir);
			cacheDir.mkdirs();
		}
	}

	public File getCacheFile() {
		return cacheDir == null ? null : new File(cacheDir, "soft_list");
	}
}
