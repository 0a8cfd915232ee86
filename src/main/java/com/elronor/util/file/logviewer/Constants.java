package com.elronor.util.file.logviewer;

import java.text.SimpleDateFormat;

/**
 * Contains constants used multiple places within the log viewer.
 *
 */
public class Constants {
  public final static String DEFAULT_DATE_PATTERN = "";
  public final static SimpleDateFormat DEFAULT_DATE_FORMATER = new SimpleDateFormat("");
}
