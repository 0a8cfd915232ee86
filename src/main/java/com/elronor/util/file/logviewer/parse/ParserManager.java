/*
 * Keeps the parsers built from the configured patterns and the parse results of each loaded file,
 * keyed by file name. Parsing a file tries each parser in turn and stores the first success. Its
 * levels, categories, threads and time span then go to the matching filter managers. Dropping
 * files recomputes those sets and the span from the results that remain. The single instance is
 * created when the class loads, so the settings manager must already be available then.
 */
package com.elronor.util.file.logviewer.parse;

import com.elronor.util.file.logviewer.ComponentManager;
import com.elronor.util.file.logviewer.LogViewer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ParserManager {
    private static ParserManager instance = new ParserManager();
    private List parsers = new ArrayList();
    private HashMap parseResults = new HashMap();

    public static ParserManager getInstance() {
        return instance;
    }

    private ParserManager() {
        init();
    }

    /**
     * Clears and rebuilds the parser list from the current settings' patterns, discarding any
     * parsers added through addParser.
     */
    public void init() {
        Iterator i =
                ComponentManager.getCurrentSettingsManager().getParsePatterns().iterator();
        parsers.clear();
        while (i.hasNext()) {
            parsers.add(new Parser((String) i.next()));
        }
    }

    public boolean addParser(String pattern) {
        boolean result = true;
        try {
            parsers.add(new Parser(pattern));
        } catch (IllegalArgumentException e) {
            result = false;
        }
        return result;
    }

    public void parse(Collection c) {
        for (Iterator i = c.iterator(); i.hasNext();) {
            parse((File) i.next());
        }
        // The preview is refreshed once after all files rather than per file.
        ComponentManager.getCurrentPreviewManager().update();
    }

    private void parse(File f) {
        LogViewer.getInstance().getStatusLabel().setText("Parsing " + f.getName() + "...");

        // Parsers are tried in list order, and one that throws IllegalArgumentException on this
        // file is skipped; if none succeeds, nothing is stored for the file.
        for (Iterator i = parsers.iterator(); i.hasNext();) {
            try {
                ParseResults current = ((Parser) i.next()).parse(f);
                // Keyed by name alone, so a file with the same name as one already parsed replaces
                // its results.
                parseResults.put(f.getName(), current);
                ComponentManager.getCurrentFileManager().getRootPanel().repaint();
                ComponentManager.getCurrentCategoryManager().add(
                        current.getCategories());
                ComponentManager.getCurrentLevelManager().add(
                        current.getLevels());
                ComponentManager.getCurrentThreadManager().add(
                        current.getThreads());
                ComponentManager.getCurrentTimeManager().adjustTotal(
                        current.getStart(), current.getEnd());
                break;
            } catch (IllegalArgumentException e) {
                // wrong pattern, try next one.
                continue;
            } catch (IOException e) {
                LogViewer.getInstance().getStatusLabel().setText(
                        "Cannot read " + f.getName() + ": " + e.getMessage());
                // Returning here leaves the read error on the status label instead of clearing it
                // below.
                return;
            }
        }
        LogViewer.getInstance().getStatusLabel().setText("");
    }

    public boolean hasParseResults(String filename) {
        return parseResults.keySet().contains(filename);
    }

    public ParseResults getParseResults(File f) {
        return (ParseResults) parseResults.get(f.getName());
    }

    public void dropParseResults(Collection files) {
        System.out.println("dropParseResults: " + files);
        // The key set holds file names, so only elements of files equal to those names are
        // removed; the filters are then narrowed to the values still present in some remaining
        // result.
        parseResults.keySet().removeAll(files);
        ComponentManager.getCurrentCategoryManager().retainAll(getAllCategories());
        ComponentManager.getCurrentLevelManager().retainAll(getAllLevels());
        ComponentManager.getCurrentThreadManager().retainAll(getAllThreads());
        ComponentManager.getCurrentTimeManager().setTotal(
                getStartDate(), getEndDate());
    }

    private Set getAllCategories() {
        HashSet result = new HashSet();
        Iterator i = parseResults.values().iterator();
        while (i.hasNext()) {
            result.addAll(((ParseResults) i.next()).getCategories());
        }
        return result;
    }

    private Set getAllLevels() {
        HashSet result = new HashSet();
        Iterator i = parseResults.values().iterator();
        while (i.hasNext()) {
            result.addAll(((ParseResults) i.next()).getLevels());
        }
        return result;
    }

    private Set getAllThreads() {
        HashSet result = new HashSet();
        Iterator i = parseResults.values().iterator();
        while (i.hasNext()) {
            result.addAll(((ParseResults) i.next()).getThreads());
        }
        return result;
    }

    private Date getStartDate() {
        Date result = null;
        Iterator i = parseResults.values().iterator();
        while (i.hasNext()) {
            ParseResults pr = (ParseResults) i.next();
            // Takes the earliest non-null start across all results, or null if there is none.
            if ((pr.getStart() != null)
                    && ((result == null)
                    || (result.compareTo(pr.getStart()) > 0))) {
                result = pr.getStart();
            }
        }
        return result;
    }

    private Date getEndDate() {
        Date result = null;
        Iterator i = parseResults.values().iterator();
        while (i.hasNext()) {
            ParseResults pr = (ParseResults) i.next();
            // The start and end of a ParseResults are null together, so testing the start also
            // guards the end; the result is the latest end, or null.
            if ((pr.getStart() != null)
                    && ((result == null)
                    || (result.compareTo(pr.getEnd()) < 0))) {
                result = pr.getEnd();
            }
        }
        return result;
    }

}
