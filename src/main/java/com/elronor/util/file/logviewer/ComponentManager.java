/*
 * Static shortcuts to the managers of the page in the selected viewer tab. Each call goes through
 * the LogViewer singleton and its current page, so the result follows whichever tab is selected at
 * that moment. Every method needs LogViewer.main to have finished and a page tab, not the "+" tab,
 * to be selected.
 */
package com.elronor.util.file.logviewer;

import com.elronor.util.file.logviewer.category.CategoryManager;
import com.elronor.util.file.logviewer.file.FileManager;
import com.elronor.util.file.logviewer.filter.FilterManager;
import com.elronor.util.file.logviewer.level.LevelManager;
import com.elronor.util.file.logviewer.preview.PreviewManager;
import com.elronor.util.file.logviewer.settings.SettingsManager;
import com.elronor.util.file.logviewer.thread.ThreadManager;
import com.elronor.util.file.logviewer.time.TimeManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ComponentManager {
  public static FileManager getCurrentFileManager() {
    return LogViewer.getInstance().getCurrentPage().getFileManager();
  }

  /**
   * Builds one file manager for each page other than the selected one, in tab order. With a single
   * page open the result is empty.
   */
  public static Collection getOtherFileManagers() {
    Collection oldPages = LogViewer.getInstance().getOtherPages();
    Collection managers = new ArrayList(oldPages.size());
    for (Iterator iterator = LogViewer.getInstance().getOtherPages().iterator(); iterator.hasNext(); ) {
      MainPage mainPage = (MainPage) iterator.next();
      managers.add(mainPage.getFileManager());
    }
    return managers;
  }

  public static LevelManager getCurrentLevelManager() {
    return LogViewer.getInstance().getCurrentPage().getLevelManager();
  }

  public static CategoryManager getCurrentCategoryManager() {
    return LogViewer.getInstance().getCurrentPage().getCategoryManager();
  }

  public static ThreadManager getCurrentThreadManager() {
    return LogViewer.getInstance().getCurrentPage().getThreadManager();
  }

  public static FilterManager getCurrentFilterManager() {
    return LogViewer.getInstance().getCurrentPage().getFilterManager();
  }

  public static TimeManager getCurrentTimeManager() {
    return LogViewer.getInstance().getCurrentPage().getTimeManager();
  }

  public static SettingsManager getCurrentSettingsManager() {
    return LogViewer.getInstance().getCurrentPage().getSettingsManager();
  }

  public static PreviewManager getCurrentPreviewManager() {
    return LogViewer.getInstance().getCurrentPage().getPreviewManager();
  }

  /**
   * Puts a "*" prefix on the named manager tab of the current page; setCurrentManagerTabNotInUse
   * removes it again.
   */
  public static void setCurrentManagerTabInUse(String tab) {
    LogViewer.getInstance().getCurrentPage().setManagerTabInUse(tab);
  }

  public static void setCurrentManagerTabNotInUse(String tab) {
    LogViewer.getInstance().getCurrentPage().setManagerTabNotInUse(tab);
  }


}
