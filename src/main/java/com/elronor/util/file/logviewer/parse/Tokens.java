package com.elronor.util.file.logviewer.parse;

/**
 * Marks a user of the parse pattern tokens: yyyy, MM, dd, HH, mm, SS, sss, level, thread,
 * category, message, unused, and "?" for an optional token (see PatternParser and LineData).
 */
public interface Tokens {
}
