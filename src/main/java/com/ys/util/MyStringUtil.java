/*
 * Builds random alphanumeric strings from a secure source, and turns parameter lists into one JSON
 * text.
 */
package com.ys.util;

import com.alibaba.fastjson.JSONObject;
import com.ys.acs.tr069.struct.ParameterValueStruct;

import java.security.SecureRandom;
import java.util.List;

public class MyStringUtil {
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String generateRandomString(int length) {
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn from the 62 in CHARS; length 0 gives an empty string.
			builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return builder.toString();
	}

	/**
	 * Alarm parameters as one JSON object, name to value, in the device's order.
	 */
	public static String params2JsonStr(List<ParameterValueStruct> params) {
		// The true flag keeps insertion order; a repeated name keeps its first place but takes the
		// last value.
		JSONObject obj = new JSONObject(true);
		for (ParameterValueStruct p : params) {
			obj.put(p.getName(), p.getValue());
		}
		return obj.toJSONString();
	}
}
