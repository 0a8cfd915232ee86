package com.dalrolia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * String helpers shared by all parts of the server.
 */
public class StringUtil {

    private static final String ENCODING = "UTF-8";

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullEmptyOrBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Name of the character encoding used to turn strings into bytes and back. */
    public static String getEncodingName() {
        return ENCODING;
    }

    public static byte[] encode(String s) {
        try {
            return s.getBytes(ENCODING);
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    public static String encodeUTF8(String s) {
        if (s == null) return null;
        try {
            return URLEncoder.encode(s, ENCODING);
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String decodeUTF8(String s) {
        if (s == null) return null;
        try {
            return URLDecoder.decode(s, ENCODING);
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String removeUriEscapeSequences(String s) {
        return decodeUTF8(s);
    }

    /** Returns the message for the key; the key itself when no message is known. */
    public static String lookupMessageResource(String key) {
        return key;
    }

    public static String cutToMaxSize(String s, int max) {
        return (s == null || s.length() <= max) ? s : s.substring(0, max);
    }

    /** Replaces each run of whitespace by one space and trims the ends. */
    public static String consolidateSpaces(String s) {
        return s == null ? null : s.trim().replaceAll("\\s+", " ");
    }

    public static String center(String s, int width, String pad) {
        if (s == null) s = "";
        if (isNullOrEmpty(pad)) pad = " ";
        int left = Math.max(0, (width - s.length()) / 2);
        StringBuilder sb = new StringBuilder();
        while (sb.length() < left) sb.append(pad);
        sb.setLength(left);
        sb.append(s);
        while (sb.length() < width) sb.append(pad);
        sb.setLength(Math.max(width, left + s.length()));
        return sb.toString();
    }

    public static String toString(Object[] items) {
        if (items == null) return "null";
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(items[i]);
        }
        return sb.append(']').toString();
    }

    /** Puts double quotes around the string, escaping quotes and backslashes inside it. */
    public static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** Quotes the string if it contains any of the given characters. */
    public static String quoteIfNeeded(String s, String specials) {
        if (specials != null) {
            for (char c : specials.toCharArray()) {
                if (s.indexOf(c) >= 0) return quote(s);
            }
        }
        return s;
    }

    /** Breaks a long line into lines of at most 64 characters. */
    public static String wrapLine(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i += 64) {
            if (i > 0) sb.append('\n');
            sb.append(s, i, Math.min(s.length(), i + 64));
        }
        return sb.toString();
    }
}
