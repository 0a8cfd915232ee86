package com.elronor.util.file.logviewer.preview;

import com.elronor.util.file.logviewer.ComponentManager;
import com.elronor.util.file.logviewer.LogViewer;
import com.elronor.util.file.logviewer.parse.LineData;
import com.elronor.util.file.logviewer.parse.ParseResults;
import com.elronor.util.file.logviewer.parse.ParserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

/** 
 * Creates the log4j preview and puts the data in the table.
 */
class PreviewGeneratorThread extends Thread {
  private PreviewTableManager previewTableManager;
  
  /**
   * Leaves previewTableManager null, so a subclass must not reach populateTable().
   */
  protected PreviewGeneratorThread() { /* for subclasses */  }

  public PreviewGeneratorThread(PreviewTableManager previewTableManager) {
    this.previewTableManager = previewTableManager;
    // Low priority and daemon, so generating the preview neither holds up the UI nor keeps the JVM
    // alive.
    setPriority(Thread.MIN_PRIORITY);
    setDaemon(true);
    setName("PreviewGenerator");
  }
  
  public void run() {
    // show status while calculating
    LogViewer logViewer = LogViewer.getInstance();
    logViewer.getStatusLabel().setText("Generating preview...");
    
    // update preview
    ArrayList lineData = getSortedLineData();
    Thread.yield();
    populateTable(lineData);
  }
  
  /**
   * Filters and sorts all of the data and returns it.
   */
  protected ArrayList getSortedLineData() {
    // find which files are selected and have parse results
    ArrayList filenames = ComponentManager.getCurrentFileManager().getFiles();
    // Files without parse results are dropped here, because the size pass in filter() dereferences
    // getParseResults() without a null check.
    for (Iterator iter = filenames.iterator(); iter.hasNext();) {
      File filename = (File)iter.next();
      if (!ParserManager.getInstance().hasParseResults(filename.getName()))
        iter.remove();
    }
    
    // filter out deselected data
    ArrayList lineData = filter(
        filenames,
        ComponentManager.getCurrentCategoryManager().getDeselected(),
        ComponentManager.getCurrentLevelManager().getDeselected(),
        ComponentManager.getCurrentThreadManager().getDeselected(),
        ComponentManager.getCurrentFilterManager().getFilters(),
        ComponentManager.getCurrentTimeManager().getSelectedStart(),
        ComponentManager.getCurrentTimeManager().getSelectedEnd());
  
    // sort the data
    Thread.yield();
    // populateTable() reads the first and last rows as the start and end of the present time
    // range, so the sort must happen before it.
    Collections.sort(lineData);
    return lineData;
  }

  /**
   * Add the data to the table and and update the status line.
   */
  private void populateTable(ArrayList selectedLineData) {
    previewTableManager.setData(selectedLineData);

    // set number of rows
    LogViewer.getInstance().getStatusLabel().setText(selectedLineData.size()+" Rows");
    
    // The present values are gathered from the filtered rows only.
    HashSet allThreads = new HashSet();
    HashSet allLevels = new HashSet();
    HashSet allCategories = new HashSet();
    for (Iterator iter = selectedLineData.iterator(); iter.hasNext();) {
      LineData data = (LineData)iter.next();
      allThreads.add(data.getThread());
      allLevels.add(data.getLevel());
      allCategories.add(data.getCategory());
    }
    
    ComponentManager.getCurrentLevelManager().setPresent(allLevels);
    ComponentManager.getCurrentCategoryManager().setPresent(allCategories);
    ComponentManager.getCurrentThreadManager().setPresent(allThreads);
    
    if (selectedLineData.isEmpty()) {
      // With no rows, both ends of the present time range are null.
      ComponentManager.getCurrentTimeManager().setPresent(null, null);
    } else {
      Date startDate = ((LineData)selectedLineData.get(0)).getDate();
      Date endDate = ((LineData)selectedLineData.get(selectedLineData.size()-1)).getDate();
      ComponentManager.getCurrentTimeManager().setPresent(startDate, endDate);
    }
  }

  /**
   * Returns all of LineData for the current selected files.
   * @param selectedFilenames for selected filenames of data
   * @param deselectedCategories for categories to ignore for
   * @param deselectedLevels for levels to ignore
   * @param deselectedThreads for threads to ignore
   * @param filters for keeping only messages with specific phrases
   * @param startDate to filter dates prior to
   * @param endDate to filter dates later than
   * @return filtered out lineData
   */
  protected ArrayList filter(
      ArrayList selectedFilenames,
      HashSet deselectedCategories,
      HashSet deselectedLevels,
      HashSet deselectedThreads,
      HashSet filters,
      Date startDate,
      Date endDate) {
    // get initial size
    int size = 0;
    // First pass: total the row count so the result list is sized once. trimToSize() then releases
    // the slack left by rows that were filtered out.
    Iterator fileIter = selectedFilenames.iterator();
    while (fileIter.hasNext()) {
      File filename = (File)fileIter.next();
      size += ParserManager.getInstance().getParseResults(filename).getLineData().size();
    }

    // filter data
    ArrayList filtered = new ArrayList(size);
    Iterator iter = selectedFilenames.iterator();
    while (iter.hasNext()) {
      File filename = (File)iter.next();
      filter(filtered,
          filename, 
          deselectedCategories, 
          deselectedLevels, 
          deselectedThreads,
          filters,
          startDate,
          endDate);
    }
    filtered.trimToSize();
    
    return filtered;
  }

  /** 
   * Filters the LineData list. 
   * @param dest in which to put the selected LineData
   * @param filename of the source data
   * @param deselectedCategories for categories to ignore for
   * @param deselectedLevels for levels to ignore
   * @param deselectedThreads for threads to ignore
   * @param filters for keeping only messages with specific phrases
   * @param startDate to filter dates prior to
   * @param endDate to filter dates later than
   */
  protected void filter(
      ArrayList dest, 
      File filename,
      HashSet deselectedCategories,
      HashSet deselectedLevels,
      HashSet deselectedThreads,
      HashSet filters,
      Date startDate,
      Date endDate) {
    ParseResults parseResults = ParserManager.getInstance().getParseResults(filename);
    if (parseResults == null)
      return;
    
    Iterator iter = parseResults.getLineData().iterator();
    
    // with filters, keep only messages containing one of them
    if (filters.isEmpty()) {
      while (iter.hasNext()) {
        LineData data = (LineData)iter.next();
        if (!deselectedCategories.contains(data.getCategory())
            && !deselectedLevels.contains(data.getLevel()) 
            && !deselectedThreads.contains(data.getThread())
            && data.getDate().getTime() >= startDate.getTime()
            && data.getDate().getTime() <= endDate.getTime())
          dest.add(data);
      }
    } else {
      while (iter.hasNext()) {
        LineData data = (LineData)iter.next();
        if (!deselectedCategories.contains(data.getCategory())
            && !deselectedLevels.contains(data.getLevel()) 
            && !deselectedThreads.contains(data.getThread())
            && containsFilter(data, filters)
            && data.getDate().getTime() >= startDate.getTime()
            && data.getDate().getTime() <= endDate.getTime())
          dest.add(data);
      }      
    }
  }
  
  /** @return true if a message contains any of the filters. */
  private boolean containsFilter(LineData data, HashSet filters) {
    String message = data.getMessage();
    Iterator iter = filters.iterator();
    while (iter.hasNext()) {
      String filter = (String)iter.next();
      // Plain case-sensitive substring match. An empty filter string matches every message.
      if (message.indexOf(filter) >= 0)
        return true;
    }
    return false;
  }
}
