package com.fentenix.ui.widget;

import com.fentenix.image.MemoryCache;

/**
 * 网络图片的内存缓存持有者
 */
public class RemoteImageManger {

	private static RemoteImageManger instance;
	private final MemoryCache imageCache = new MemoryCache();

	public static synchronized RemoteImageManger getInstance() {
		if (instance == null) {
			instance = new RemoteImageManger();
		}
		return instance;
	}

	public MemoryCache getImageCache() {
		return imageCache;
	}
}
