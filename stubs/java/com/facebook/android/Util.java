/*
 * Stand-in for the Facebook SDK 3: its URL helpers.
 */
package com.facebook.android;

import android.os.Bundle;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class Util
{
	private Util()
	{
	}

	/**
	 * The string values of the bundle as key=value pairs, URL-encoded and joined with &.
	 */
	public static String encodeUrl(Bundle parameters)
	{
		StringBuilder encoded = new StringBuilder();

		if (parameters == null)
			return "";

		for (String key : parameters.keySet())
		{
			Object value = parameters.get(key);
			if (!(value instanceof String))
				continue;
			if (encoded.length() > 0)
				encoded.append('&');
			encoded.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode((String) value, StandardCharsets.UTF_8));
		}
		return encoded.toString();
	}
}
