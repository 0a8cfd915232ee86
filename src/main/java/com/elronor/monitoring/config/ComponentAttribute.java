/*
 * Serializable holder for one monitored attribute of a component: its name, description and the
 * logToFile, persistToDb and visible flags. JmxConfiguration creates these while loading
 * components and keeps only attributes with logToFile or persistToDb set;
 * getEnabledPersistedComponents then filters on shouldPersistToDb.
 */
package com.elronor.monitoring.config;

import java.io.Serializable;

public class ComponentAttribute
  implements Serializable
{
  /**
   * Fields are package-private, so classes in this package can read or change them without the
   * accessors; visible has no setter.
   */
  String name;
  String description;
  boolean logToFile;
  boolean persistToDb;
  boolean visible;
  static final long serialVersionUID = 3526045552835987249L;
  
  public ComponentAttribute(String name, String description, boolean logToFile, boolean persistToDb, boolean visible)
  {
    this.name = name;
    this.description = description;
    this.logToFile = logToFile;
    this.persistToDb = persistToDb;
    this.visible = visible;
  }
  
  public String getName() {
    return this.name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public String getDescription() {
    return this.description;
  }
  
  public void setDescription(String description) {
    this.description = description;
  }
  
  public boolean shouldLogToFile() {
    return this.logToFile;
  }
  
  public void setLogToFile(boolean logToFile) {
    this.logToFile = logToFile;
  }
  
  public boolean shouldPersistToDb() {
    return this.persistToDb;
  }
  
  public void setPersistToDb(boolean persistToDb) {
    this.persistToDb = persistToDb;
  }
  
  public boolean isVisible() {
    return this.visible;
  }
  
  /**
   * Builds a new instance with the same five values, so changing a flag on the copy leaves this
   * one untouched.
   */
  public ComponentAttribute copy() {
    return new ComponentAttribute(this.name, this.description, this.logToFile, this.persistToDb, this.visible);
  }
}
