/*
 * Holds values of mixed types under string keys. Each typed getter returns the stored value only
 * when it is exactly that boxed type, and the caller's default otherwise.
 */
package com.tm.db;

import java.util.HashMap;

public class PropertyBag implements Cloneable {

	private HashMap<String, Object> values;

	public PropertyBag() {
		values = new HashMap<String, Object>();
	}

	public final void putValue(String key, Object value) {
		values.put(key, value);
	}

	/**
	 * No widening happens here. After putValue("n", 5L) the value is a Long, so the Integer cast
	 * throws ClassCastException and getInt("n", 7) returns 7. A key that is missing or maps to
	 * null also yields the default.
	 */
	public final int getInt(String key, int defaultValue) {
		Object v = values.get(key);
		if (v != null) {
			try {
				return (Integer) v;
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public final long getLong(String key, long defaultValue) {
		Object v = values.get(key);
		if (v != null) {
			try {
				return (Long) v;
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public final String getString(String key, String defaultValue) {
		Object v = values.get(key);
		if (v != null) {
			try {
				return (String) v;
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public final String[] getStringArray(String key, String[] defaultValue) {
		Object v = values.get(key);
		if (v != null) {
			try {
				return (String[]) v;
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public final double getDouble(String key, double defaultValue) {
		Object v = values.get(key);
		if (v != null) {
			try {
				return (Double) v;
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public final boolean getBoolean(String key, boolean defaultValue) {
		Object v = values.get(key);
		if (v != null) {
			try {
				return (Boolean) v;
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public PropertyBag copyBag() throws CloneNotSupportedException {
		try {
			PropertyBag copy = (PropertyBag) super.clone();
			// Gives the copy its own map, so puts on either bag leave the other unchanged, while
			// mutable values such as arrays stay shared.
			copy.values = new HashMap<String, Object>(this.values);
			return copy;
		} catch (CloneNotSupportedException e) {
			// super.clone cannot throw here because the class implements Cloneable.
			throw new Error();
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copyBag();
	}

}
