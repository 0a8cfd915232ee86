/*
 * Holds one parsed log entry: the raw line, the text of each field as the parser fills it in token
 * by token, and the timestamp built from the date fields. The date is parsed on demand with a
 * SimpleDateFormat shared by all entries that have the same file name. That parser's pattern comes
 * from the field widths of the first entry that needed it. Entries are ordered by that date.
 */
package com.elronor.util.file.logviewer.parse;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.WeakHashMap;

public class LineData implements Comparable {
    /**
     * Caches one date parser per file name; keys are held weakly, so a cached parser can be
     * dropped once nothing else references its name string.
     */
    private static WeakHashMap dateParsers = new WeakHashMap();

    private String year = "";
    private String month = "";
    private String day = "";
    private String hour = "";
    private String minute = "";
    private String second = "";
    private String millis = "";
    private String line;
    private String level = "";
    private String thread = "";
    private String category = "";
    private String message = "";
    private String fileName;
    private Date date;

    LineData(String fileName, String line) {
        this.fileName = fileName;
        this.line = line;
    }

    /**
     * Stores value in the field the token names, and "unused" discards it; any other token throws
     * IllegalArgumentException, which the parser treats as this layout not matching.
     */
    void add(String token, String value) {
        if (token.equals("yyyy")) {
            year = value;
        } else if (token.equals("MM")) {
            month = value;
        } else if (token.equals("dd")) {
            day = value;
        } else if (token.equals("HH")) {
            hour = value;
        } else if (token.equals("mm")) {
            minute = value;
        } else if (token.equals("SS")) {
            second = value;
        } else if (token.equals("sss")) {
            millis = value;
        } else if (token.equals("level")) {
            level = value;
        } else if (token.equals("thread")) {
            thread = value;
        } else if (token.equals("category")) {
            category = value;
        } else if (token.equals("message")) {
            message = value;
        } else if (token.equals("unused")) {
            // nothing to keep.
        } else {
            throw new IllegalArgumentException(
                    "Invalid token:" + token + "(=" + value + ")");
        }
    }

    public String getFilename() {
        return fileName;
    }
    
    public String getLine() {
        return line;
    }

    public Date getDate() {
        if (date == null) {
            parseDate();
        }
        return date;
    }

    public void parseDate() {
        ParsePosition position = new ParsePosition(0);
        String dateString = getDateString();
        // The date fields are joined without separators, e.g.
        // "2004","03","15","12","30","05","123" give "20040315123005123", which is read with
        // pattern "yyyyMMddHHmmssSSS".
        date = getDateParser().parse(dateString, position);
        // Leftover text rejects the line, and so does a failed parse, which leaves the index at 0;
        // callers use this exception to try another layout or to treat the line as a continuation.
        if (position.getIndex() != dateString.length()) {
            throw new IllegalArgumentException();
        }
    }

    public String getLevel() {
        return level;
    }

    public String getThread() {
        return thread;
    }

    public String getCategory() {
        return category;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Compares by date alone, so entries with the same timestamp compare equal; either entry's
     * date is parsed here if it is not yet set.
     */
    public int compareTo(Object obj) {
        Date d = ((LineData) obj).getDate();
        return getDate().compareTo(d);
    }

    private String getDateString() {
        StringBuffer result = new StringBuffer(year);

        result.append(month);
        result.append(day);
        result.append(hour);
        result.append(minute);
        result.append(second);
        result.append(millis);

        return result.toString();
    }

    private SimpleDateFormat getDateParser() {
        // The pattern is built once per file name from this entry's field lengths, so later
        // entries of that file are read with the same widths even if their own fields differ.
        SimpleDateFormat result = (SimpleDateFormat) dateParsers.get(fileName);

        if (result == null) {
            StringBuffer pattern = new StringBuffer();

            append(pattern, 'y', year.length());
            append(pattern, 'M', month.length());
            append(pattern, 'd', day.length());
            append(pattern, 'H', hour.length());
            append(pattern, 'm', minute.length());
            append(pattern, 's', second.length());
            append(pattern, 'S', millis.length());
            result = new SimpleDateFormat(pattern.toString());
            dateParsers.put(fileName, result);
        }

        return result;
    }

    private void append(StringBuffer buf, char c, int len) {
        for (int i = 0; i < len; i++) {
            buf.append(c);
        }
    }

    public void appendToMessage(String string) {
        message += string;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append(getDate());
        buf.append(" ");
        buf.append(getLevel());
        buf.append(" ");
        buf.append(getThread());
        buf.append(" ");
        buf.append(getCategory());
        buf.append(" ");
        buf.append(getMessage());

        return buf.toString();
    }
}
