package com.fentenix.e.c;

import org.json.JSONObject;

import java.util.Map;

/**
 * 一条统计事件: 事件名、会话标签、时间与附加参数, 以一行JSON写入日志
 */
public class EventRecord {
	private final String event;
	private final String tag;
	private final Map values;
	private final long time = System.currentTimeMillis();

	public EventRecord(String event, String tag, Map values) {
		this.event = event;
		this.tag = tag;
		this.values = values;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("event", event);
			json.put("tag", tag);
			json.put("time", time);
			if (values != null) {
				json.put("values", new JSONObject(values));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString() + "\n";
	}
}
