package com.fentenix.utils.paylimit;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析服务器下发的金额限制: "ENUM:10,20,50" 或 "IRANGE:1-500"
 */
public class PayLimitParser {

	public static PayLimit parseLimit(String limit) {
		if (TextUtils.isEmpty(limit) || limit.indexOf(':') < 0) {
			return null;
		}
		String type = limit.substring(0, limit.indexOf(':')).trim();
		String values = limit.substring(limit.indexOf(':') + 1).trim();
		PayLimit payLimit = new PayLimit(type);
		try {
			if (PayLimit.TYPE_ENUM.equals(type)) {
				List<Integer> list = new ArrayList<Integer>();
				for (String value : values.split(",")) {
					list.add(Integer.parseInt(value.trim()));
				}
				payLimit.enumLimit = new PayLimit.EnumLimit(list);
			} else if (PayLimit.TYPE_RANGE.equals(type)) {
				String[] range = values.split("-");
				payLimit.rangeLimit = new PayLimit.RangeLimit(Integer.parseInt(range[0].trim()), Integer.parseInt(range[1].trim()));
			}
		} catch (Exception e) {
			return null;
		}
		return payLimit;
	}

	/** 整数值, 空或非数字时为0 */
	public static int parseIntValue(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
