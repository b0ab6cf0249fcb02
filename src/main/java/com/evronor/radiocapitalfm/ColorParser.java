package com.evronor.radiocapitalfm;

import android.graphics.Color;

public class ColorParser {
	/**
	 * @return the color of a "#rrggbb" or "#aarrggbb" string
	 * @throws IllegalArgumentException for a string that is not a color
	 */
	public static int parse(String color) {
		return Color.parseColor(color);
	}
}
