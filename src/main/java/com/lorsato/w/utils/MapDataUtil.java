/*
 * Converts loosely typed values into strings and primitives by parsing their toString() text; null
 * yields an empty string, zero or false, and unparsable text throws NumberFormatException.
 */
package com.lorsato.w.utils;

public class MapDataUtil {

	public static String getString(Object object) {
		return null == object ? "" : object.toString();
	}

	public static long getLong(Object object) {
		return null == object ? 0 : Long.parseLong(object.toString());
	}

	public static int getInt(Object object) {
		return null == object ? 0 : Integer.parseInt(object.toString());
	}

	public static float getFloat(Object object) {
		return null == object ? 0 : Float.parseFloat(object.toString());
	}

	public static double getDouble(Object object) {
		return null == object ? 0 : Double.parseDouble(object.toString());
	}

	public static byte getByte(Object object) {
		return null == object ? 0 : Byte.parseByte(object.toString());
	}

	public static boolean getBoolean(Object object) {
		// Reads the value as an integer, so "1" gives true, "0" gives false and "true" throws.
		return null == object ? false : Integer.parseInt(object.toString()) >= 1;
	}
	
}
