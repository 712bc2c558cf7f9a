package com.ralvodor.util;

import android.graphics.Color;

/**
 * Lenient parsing of colours and numbers from server strings.
 */
public class ColorUtil {

    public static int parseColor(String color, int defaultColor) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return defaultColor;
        }
    }

    public static int parseInt(String value) {
        return parseIntOrDefault(value, 0);
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String toText(CharSequence text) {
        return text == null ? "" : text.toString().trim();
    }
}
