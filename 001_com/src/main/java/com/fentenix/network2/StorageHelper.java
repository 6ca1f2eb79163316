package com.fentenix.network2;

import android.os.Environment;

/**
 * 外部存储(已挂载时)与内部数据分区的容量信息
 */
public class StorageHelper {

	public static StorageInfo getExternalStorage() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return StorageInfo.fromFile(Environment.getExternalStorageDirectory());
	}

	public static StorageInfo getInternalStorage() {
		return StorageInfo.fromFile(Environment.getDataDirectory());
	}
}
