/*
 * Loads monitoring settings from an XML file found through FileRegistry and serves them from a
 * single shared instance. getInstance creates that instance; its constructor parses the file with
 * dom4j and reads the monitoring-thread, persisted-stats and components sections, keeping only
 * enabled components and only attributes that log or persist. After the first load a
 * ReloadWatchdog polls the file every 30 seconds and, on change, only sets the static
 * reloadPending flag. The next getInstance call then builds a new instance, whose constructor
 * clears the flag without starting a second watchdog; references to the old instance keep its old
 * values.
 */
package com.elronor.monitoring.config;

import com.dalrolia.util.StringUtil;
import com.elronor.util.file.FileRegistry;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.helpers.FileWatchdog;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class JmxConfiguration
{
  private static final Logger LOG;
  private static final String CONFIG_FILE;
  private static final String MONITORING_THREAD_PATH;
  private static final String MONITORING_THREAD_ENABLED_ATTR;
  private static final String MONITORING_THREAD_INTERVAL_ATTR;
  private static final String PERSISTED_STATS_PATH;
  private static final String PERSISTED_STATS_RETENTION_ATTR;
  private static final String COMPONENTS_PATH;
  private static final String COMPONENT_PATH;
  private static final String COMPONENT_ENABLED_ATTR;
  private static final String COMPONENT_TYPE_ATTR;
  private static final String NAME_ATTR;
  private static final String DESCRIPTION_ATTR;
  private static final String ATTRIBUTE_PATH;
  private static final String LOG_TO_FILE_ATTR;
  private static final String PERSIST_TO_DB_ATTR;
  private static final String VISIBLE_ATTR;
  public static final String MONITORTHREAD_DEFAULT_ENABLED;
  /**
   * Defaults for a missing, blank or non-numeric interval or retention element; the loaders pass
   * the same literals 30 and 60 rather than these names.
   */
  public static final int MONITORTHREAD_DEFAULT_INTERVAL = 30;
  public static final int PERSISTEDSTATS_DEFAULT_RETENTION = 60;
  private static JmxConfiguration instance;
  /**
   * Written by the watchdog thread in doOnChange, then read in getInstance and cleared by the
   * constructor of the rebuilt instance.
   */
  private static boolean reloadPending;
  private boolean monitoringThreadEnabled = false;
  private int monitoringThreadInterval;
  private int persistedStatsRetention;
  /**
   * Enabled components only, keyed by name; each load builds a new map and assigns it whole.
   */
  Map<String, Component> components;
  private static String[] MESSAGES;
  
  static
  {
    String[] strings = { unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars("")) };
       
    MESSAGES = strings;
    

    LOG_TO_FILE_ATTR = unscramble(toXorChars(""));
    PERSIST_TO_DB_ATTR = unscramble(toXorChars(""));
    PERSISTED_STATS_RETENTION_ATTR = unscramble(toXorChars(""));
    COMPONENTS_PATH = unscramble(toXorChars(""));
    PERSISTED_STATS_PATH = unscramble(toXorChars(""));
    COMPONENT_TYPE_ATTR = unscramble(toXorChars(""));
    MONITORTHREAD_DEFAULT_ENABLED = unscramble(toXorChars(""));
    COMPONENT_ENABLED_ATTR = unscramble(toXorChars(""));
    MONITORING_THREAD_INTERVAL_ATTR = unscramble(toXorChars(""));
    CONFIG_FILE = unscramble(toXorChars(""));
    DESCRIPTION_ATTR = unscramble(toXorChars(""));
    NAME_ATTR = unscramble(toXorChars(""));
    VISIBLE_ATTR = unscramble(toXorChars(""));
    ATTRIBUTE_PATH = unscramble(toXorChars(""));
    COMPONENT_PATH = unscramble(toXorChars(""));
    MONITORING_THREAD_PATH = unscramble(toXorChars(""));
    MONITORING_THREAD_ENABLED_ATTR = unscramble(toXorChars(""));
    

    LOG = Logger.getLogger(unscramble(toXorChars("")));
    reloadPending = false;
  }
  
  /**
   * Synchronized so callers racing on the first call or on a pending reload build only one new
   * instance.
   */
  public static synchronized JmxConfiguration getInstance()
  {
    if ((instance == null) || (reloadPending)) {
      instance = new JmxConfiguration();
    }
    return instance;
  }
  
  private JmxConfiguration() {
    LOG.info(MESSAGES[1]);
    try {
      initFileRegistry();
      InputStream fileAsStream = FileRegistry.getInstance().getFileAsStream(CONFIG_FILE);
      SAXReader reader = new SAXReader();
      Document doc = reader.read(fileAsStream);
      fileAsStream.close();
      loadSections(doc.getRootElement());
      // On the first load the flag is false, so the watchdog starts; on a reload it triggered, the
      // flag is true, so no second watchdog starts and the flag is reset.
      if (!reloadPending) {
        ReloadWatchdog watchdog = new ReloadWatchdog(FileRegistry.getInstance().getFile(
          CONFIG_FILE).getAbsolutePath(), 
          30000L);
        watchdog.start();
      } else {
        reloadPending = false;
      }
    }
    catch (Exception e) {
      // Any failure is only logged and the instance is still returned: fields not yet loaded keep
      // false, 0 or null, and on a reload reloadPending stays true, so each later getInstance call
      // tries again.
      LOG.error(MESSAGES[0], e);
    }
  }
  
  public boolean isMonitoringThread_enabled()
  {
    return this.monitoringThreadEnabled;
  }
  
  public int getMonitoringThread_interval()
  {
    return this.monitoringThreadInterval;
  }
  
  public int getPersistedStats_retention()
  {
    return this.persistedStatsRetention;
  }
  
  /**
   * Returns this instance's own map, not a copy, so changes a caller makes show in later lookups
   * on this instance.
   */
  public Map<String, Component> getEnabledComponents()
  {
    return this.components;
  }
  
  /**
   * Builds a map of component copies holding only attributes with persistToDb set. For a component
   * with attribute a (persist) and b (log only), the result holds a copy with just a; a component
   * whose attributes are all log-only is left out entirely.
   */
  public Map<String, Component> getEnabledPersistedComponents() {
    Map<String, Component> pComps = new HashMap<String, Component>();
    for (String compName : this.components.keySet()) {
      Component comp = this.components.get(compName).copy();
      Map<String, ComponentAttribute> compAttrs = this.components.get(compName).getAttributes();
      for (String attrName : compAttrs.keySet()) {
        if (!compAttrs.get(attrName).shouldPersistToDb()) {
          comp.getAttributes().remove(attrName);
        }
      }
      if (comp.getAttributes().size() > 0) {
        pComps.put(comp.getName(), comp);
      }
    }
    return pComps;
  }
  
  /**
   * Returns an empty string, not null, when the name is unknown, which includes disabled
   * components since they are never stored.
   */
  public String getDescription(String componentName) {
    String description = "";
    Component comp = this.components.get(componentName);
    if (comp != null) {
      description = comp.getDescription();
    }
    return description;
  }
  
  /**
   * Also falls back to an empty string when the attribute was dropped at load because neither
   * logToFile nor persistToDb was set.
   */
  public String getDescription(String componentName, String attributeName) {
    String description = "";
    Component comp = this.components.get(componentName);
    if (comp != null) {
      ComponentAttribute compAttr = comp.getAttributes().get(attributeName);
      if (compAttr != null) {
        description = compAttr.getDescription();
      }
    }
    return description;
  }
  
  private void loadSections(Element rootElement)
  {
    // Sections load in this fixed order; an exception in one leaves the later ones unset, and the
    // constructor only logs it.
    Element section = (Element)rootElement.selectSingleNode(MONITORING_THREAD_PATH);
    loadMonitoringThread(section);
    section = (Element)rootElement.selectSingleNode(PERSISTED_STATS_PATH);
    loadPersistedStats(section);
    section = (Element)rootElement.selectSingleNode(COMPONENTS_PATH);
    loadComponents(section);
  }
  
  private void loadMonitoringThread(Element section) {
    // Boolean.valueOf gives true only for "true" in any letter case, so a missing element uses
    // MONITORTHREAD_DEFAULT_ENABLED and any other text means disabled.
    this.monitoringThreadEnabled = 
      Boolean.valueOf(readText(section, MONITORING_THREAD_ENABLED_ATTR, MONITORTHREAD_DEFAULT_ENABLED)).booleanValue();
    
    // Falls back to 30 when the element is missing, blank or not an integer.
    this.monitoringThreadInterval = readInt(section, MONITORING_THREAD_INTERVAL_ATTR, 30);
  }
  
  private void loadPersistedStats(Element section) {
    this.persistedStatsRetention = readInt(section, PERSISTED_STATS_RETENTION_ATTR, 60);
  }
  
  private void loadComponents(Element section) {
    // A repeated component name replaces the earlier entry, and a missing name element gives a
    // null key.
    Map<String, Component> components = new HashMap<String, Component>();
    List<Element> elements = (List<Element>) section.selectNodes(COMPONENT_PATH);
    for (Element element : elements) {
      String name = readText(element, NAME_ATTR, null);
      String description = readText(element, DESCRIPTION_ATTR, null);
      String type = readText(element, COMPONENT_TYPE_ATTR, null);
      // A missing enabled element falls back to MESSAGES[2], which is read through Boolean.valueOf
      // like any other text.
      boolean enabled = Boolean.valueOf(readText(element, COMPONENT_ENABLED_ATTR, 
        MESSAGES[2])).booleanValue();
      if (enabled) {
        Component component = new Component(name, description, type);
        component.setAttributes(loadAttributes(element));
        components.put(name, component);
      }
    }
    this.components = components;
  }
  
  /**
   * Keeps an attribute only when logToFile or persistToDb is true: logToFile false, persistToDb
   * false and visible true is dropped, so visible alone never keeps one. A repeated attribute name
   * replaces the earlier one.
   */
  private Map<String, ComponentAttribute> loadAttributes(Element rootElement) {
    Map<String, ComponentAttribute> compAttributes = new HashMap<String, ComponentAttribute>();
    List<Element> elements = (List<Element>) rootElement.selectNodes(ATTRIBUTE_PATH);
    for (Element element : elements) {
      String name = readText(element, NAME_ATTR, null);
      String description = readText(element, DESCRIPTION_ATTR, null);
      boolean logToFile = Boolean.valueOf(
        readText(element, LOG_TO_FILE_ATTR, 
        MESSAGES[2]))
        .booleanValue();
      boolean persistToDb = Boolean.valueOf(
        readText(element, PERSIST_TO_DB_ATTR, 
        MESSAGES[2]))
        .booleanValue();
      boolean visible = Boolean.valueOf(
        readText(element, VISIBLE_ATTR, 
        MESSAGES[2]))
        .booleanValue();
      if ((logToFile) || (persistToDb)) {
        compAttributes.put(name, new ComponentAttribute(name, description, logToFile, 
          persistToDb, visible));
      }
    }
    return compAttributes;
  }
  
  /**
   * An existing element's text is returned as is, even when empty; the default applies only when
   * the path matches nothing.
   */
  private String readText(Element rootElement, String nodePath, String defaultValue) {
    Node node = rootElement.selectSingleNode(nodePath);
    if (node == null) {
      return defaultValue;
    }
    return node.getText();
  }
  
  /**
   * Returns the default for a missing node, for null, empty or blank text, or for text
   * Integer.parseInt rejects, logging that text. parseInt does not trim, so "45" gives 45 but "
   * 45" is logged and gives the default.
   */
  private int readInt(Element rootElement, String nodePath, int defaultValue) {
    Node node = rootElement.selectSingleNode(nodePath);
    if (node == null) {
      return defaultValue;
    }
    String sValue = node.getText();
    if (StringUtil.isNullEmptyOrBlank(sValue)) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(sValue);
    } catch (NumberFormatException e) {
      LOG.warn(MESSAGES[3] + sValue + "", e);
    }
    return defaultValue;
  }
  


  /**
   * Initializes FileRegistry with its default registry before the config file is looked up; an
   * InitializationException is ignored and the lookup is still tried.
   */
  private void initFileRegistry()
  {
    try
    {
      FileRegistry.getInstance().initialize(FileRegistry.DEFAULT_FILE_REGISTRY, 
        true);
    }
    catch (FileRegistry.InitializationException e) {}
  }
  
  private static char[] toXorChars(String s)
  {
    char[] chars = s.toCharArray();
    // Only a one-character input is XORed with 0x13 before unscramble; longer input is returned as
    // its char array unchanged.
    if (chars.length == 1) { chars[0] = ((char)(chars[0] ^ 0x13));
    }
    return chars;
  }
  
  // Decodes a string stored XOR-scrambled with a five-value repeating key.
  private static String unscramble(char[] chars)
  {
    int max = chars.length;
    // block is the caller's array, so the XOR overwrites it in place; intern returns the pooled
    // String, so equal results share one instance.
    char[] block = chars;
    
    for (int i = 0; max > i; i++) {
      int key;
      // The key follows the index modulo 5: positions 0, 5, 10 use 61, positions 1, 6 use 71, and
      // the rest cycle through 100, 67 and 19.
      switch (i % 5) {
      case 0:
        key = 61;
        break;
      case 1:
        key = 71;
        break;
      case 2:
        key = 100;
        break;
      case 3:
        key = 67;
        break;
      default:
        key = 19;
        break;
      }
      block[i] = ((char)(block[i] ^ key)); }
    return new String(block).intern();
  }
  
  /**
   * log4j FileWatchdog subclass whose polling thread calls doOnChange when the config file's
   * modification time changes; it holds its own message strings and helpers with separate XOR
   * keys.
   */
  class ReloadWatchdog extends FileWatchdog
  {
    private static String[] MESSAGES = { unscramble(toXorChars("")), unscramble(toXorChars("")) };
    


    ReloadWatchdog(String filename, long delay)
    {
      super(filename);
      // Names the watchdog's thread and replaces FileWatchdog's default delay with the one passed
      // in, 30000 milliseconds from the constructor.
      setName(MESSAGES[1]);
      setDelay(delay);
    }
    
    /**
     * Only raises the shared flag; the reload itself happens on whichever thread next calls
     * getInstance.
     */
    public void doOnChange() {
      JmxConfiguration.LOG.info(MESSAGES[0]);
      JmxConfiguration.reloadPending = true;
    }
    
    private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      // Same single-character step as the outer helper, but with 'o'.
      if (chars.length == 1) { chars[0] = ((char)(chars[0] ^ 'o'));
      }
      return chars;
    }
    
    private static String unscramble(char[] chars) {
      int max = chars.length;
      char[] block = chars;
      
      // Keys by index modulo 5 are 9, 95, 47, 118 and 111, XORed into the given array in place
      // before interning.
      for (int i = 0; max > i; i++) {
        int key;
        switch (i % 5) {
        case 0:
          key = 9;
          break;
        case 1:
          key = 95;
          break;
        case 2:
          key = 47;
          break;
        case 3:
          key = 118;
          break;
        default:
          key = 111;
          break;
        }
        block[i] = ((char)(block[i] ^ key)); }
      return new String(block).intern();
    }
  }
}
