package com.fentenix.utils.paylimit;

import java.io.Serializable;
import java.util.List;

/**
 * 金额限制: 枚举(ENUM, 只能取给定值)或区间(IRANGE, 最小值到最大值)
 */
public class PayLimit implements Serializable {

	public static final String TYPE_ENUM = "ENUM";
	public static final String TYPE_RANGE = "IRANGE";

	private final String type;
	public EnumLimit enumLimit;
	public RangeLimit rangeLimit;

	public PayLimit(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public boolean isValid() {
		return (TYPE_ENUM.equals(type) && enumLimit != null && !enumLimit.values.isEmpty())
				|| (TYPE_RANGE.equals(type) && rangeLimit != null && rangeLimit.min <= rangeLimit.max);
	}

	public boolean contains(int num) {
		if (TYPE_ENUM.equals(type) && enumLimit != null) {
			return enumLimit.values.contains(num);
		}
		if (TYPE_RANGE.equals(type) && rangeLimit != null) {
			return num >= rangeLimit.min && num <= rangeLimit.max;
		}
		return false;
	}

	public static class EnumLimit implements Serializable {
		private final List<Integer> values;

		public EnumLimit(List<Integer> values) {
			this.values = values;
		}

		public List getValues() {
			return values;
		}

		public int getMin() {
			int min = Integer.MAX_VALUE;
			for (int value : values) {
				min = Math.min(min, value);
			}
			return min;
		}

		public int getMax() {
			int max = Integer.MIN_VALUE;
			for (int value : values) {
				max = Math.max(max, value);
			}
			return max;
		}
	}

	public static class RangeLimit implements Serializable {
		private final int min;
		private final int max;

		public RangeLimit(int min, int max) {
			this.min = min;
			this.max = max;
		}

		public int getMin() {
			return min;
		}

		public int getMax() {
			return max;
		}
	}
}
