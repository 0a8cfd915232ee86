/*
 * Parses a log file into entries using alternative line layouts from a PatternParser, each a list
 * of field tokens and a list of literal delimiters. A line is tried against each layout in order,
 * and the first whose fields split and whose date parses wins. A line that matches no layout is
 * appended to the previous entry's message.
 */
package com.elronor.util.file.logviewer.parse;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Iterator;
import java.util.List;

public class Parser implements Tokens {
    private List tokenLists;
    private List delimiterLists;

    public Parser(String pattern) {
        PatternParser pp = new PatternParser(pattern);

        tokenLists = pp.getTokenLists();
        delimiterLists = pp.getDelimiterLists();
    }

    public ParseResults parse(File f)
            throws IllegalArgumentException, IOException {
        ParseResults results = new ParseResults();
        LineNumberReader in = new LineNumberReader(new FileReader(f));
        try {
            String line = in.readLine();
            // An empty file yields empty results; otherwise the first line must parse, and if it
            // does not, the IllegalArgumentException propagates so the caller can try another
            // parser.
            if (line == null) {
                return(results);
            }
            LineData current = parseLine(f.getName(), line);
            while ((line = in.readLine()) != null) {
                if (line.length() == 0) {
                    continue;
                }
                try {
                    LineData curr = parseLine(f.getName(), line);
                    // An entry is stored only once the next entry starts, because continuation
                    // lines may still be appended to it; the last one is stored after the loop.
                    results.add(current);
                    current = curr;
                } catch (IllegalArgumentException e) {
                    // not a new entry, so it continues the previous message
                    current.appendToMessage("\n" + line);
                }
            }
            results.add(current);

            return results;
        } finally {
            in.close();
        }
    }

    private LineData parseLine(String fileName, String line)
            throws IllegalArgumentException {
        LineData result = null;

        for (int i = 0; i < tokenLists.size(); i++) {
            try {
                result = parseLine(fileName, line,
                        (List) tokenLists.get(i), (List) delimiterLists.get(i));
                break;
            } catch (IllegalArgumentException e) {
                // try next pattern
            }
        }
        if (result == null) {
            throw new IllegalArgumentException();
        }
        return result;
    }

    private LineData parseLine(String fileName, String line,
            List tokenList, List delimiterList)
            throws IllegalArgumentException {
        LineData result = new LineData(fileName, line);
        int pos = 0;
        int tokenPos = 0;

        // Delimiters are searched left to right from the end of the previous match, and the text
        // before each one becomes the next token's value; e.g. delimiters " " and " - " split
        // "INFO main - hi" into INFO, main and the trailing hi.
        for (Iterator i = delimiterList.iterator(); i.hasNext();) {
            String delimiter = (String) i.next();
            int index = line.indexOf(delimiter, pos);

            if (index < 0) {
                throw new IllegalArgumentException(
                    "Error parsing " + fileName + ": " + line);
            }
            // Empty text between adjacent delimiters takes no token, so later values bind to the
            // next token in the list.
            if (pos != index) {
                result.add((String) tokenList.get(tokenPos++),
                        line.substring(pos, index));
            }
            pos = index + delimiter.length();
        }
        if (pos < line.length()) {
            result.add((String) tokenList.get(tokenPos++),
                    line.substring(pos));
        }

        result.parseDate();

        return result;
    }
}
