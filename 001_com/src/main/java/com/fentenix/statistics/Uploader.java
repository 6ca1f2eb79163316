package com.fentenix.statistics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fentenix.e.b.HttpRequester;
import com.fentenix.e.c.InstalledAppsCollector;

import org.json.JSONObject;

import java.io.File;

/**
 * 统计上传: 先上传已安装应用列表(若有), 否则上传本会话的报文头与事件日志;
 * 地址为 appKey, 失败时用备用地址 sourceTag. 结果以消息通知 FileTracer
 * (1026 成功, Bundle "what_data_success" 为 "soft_list_data" 或 "log_data"; 1027 失败)
 */
public class Uploader {
	public static String appKey;
	public static String appSecret;
	public static String channelTag;
	public static String sourceTag;

	private static final int UPLOAD_SUCCESS = 1026;
	private static final int UPLOAD_FAILED = 1027;

	public static void start(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String what;
				JSONObject body = new JSONObject();
				try {
					body.put("channel", channelTag);
					InstalledAppsCollector collector = InstalledAppsCollector.getInstance();
					File softFile = UploadConfig.getInstance().getCacheFile();
					if (collector.getPendingCount() > 0 && softFile != null && softFile.exists()) {
						what = "soft_list_data";
						body.put("apps", StatisticsManager.readFile(softFile));
					} else {
						what = "log_data";
						body.put("header", StatisticsManager.readPendingLog());
						body.put("events", StatisticsManager.readFile(StatisticsManager.getUploadFile()));
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(UPLOAD_FAILED);
					return;
				}
				byte[] data = body.toString().getBytes();
				String result = HttpRequester.getInstance().requestBody(appKey, "POST", data, false, null, 15000, 15000, null);
				if (result == null && sourceTag != null) {
					result = HttpRequester.getInstance().requestBody(sourceTag, "POST", data, false, null, 15000, 15000, null);
				}
				if (result == null) {
					handler.sendEmptyMessage(UPLOAD_FAILED);
					return;
				}
				if ("soft_list_data".equals(what)) {
					InstalledAppsCollector.getInstance().clearPending();
				}
				Message msg = handler.obtainMessage(UPLOAD_SUCCESS);
				Bundle bundle = new Bundle();
				bundle.putString("what_data_success", what);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}).start();
	}
}
