package com.brivirix.wa5.sdk.common.http;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET 请求。调用方在后台任务中紧接着读取结果，所以请求在当前线程完成并在返回前回调
 */
public class ThirdHttpManager {

	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

	public static void getAsync(String url, Map<String, String> headers, IThirdHttpListener listener) {
		Request.Builder builder = new Request.Builder().url(url);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				builder.header(header.getKey(), header.getValue());
			}
		}
		String body;
		try (Response response = client.newCall(builder.build()).execute()) {
			if (!response.isSuccessful()) {
				throw new IOException("http " + response.code());
			}
			body = response.body().string();
		} catch (Exception e) {
			listener.onError(e);
			return;
		}
		listener.onResponse(body);
	}
}
