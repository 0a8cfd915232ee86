/*
 * Collects fixed names for schema folders and individual schemas as string constants, so upgrade
 * code can refer to them by name instead of repeating literals. The first four fields are folder
 * names and the rest are schema names. Interface fields are implicitly public, static and final,
 * so any class that implements this interface can use them unqualified.
 */
package com.elronor.persistence.upgrade;

public abstract interface SchemaNames
{
  public static final String SHARED_SCHEMAS_FOLDER = "sharedSchemas";
  public static final String TRADING_ENGINE_SCHEMAS_FOLDER = "tradingEngineSchemas";
  public static final String TX_DIRECTOR_SCHEMAS_FOLDER = "txDirectorSchemas";
  public static final String SUBMIT_2TX_SCHEMAS_FOLDER = "";
  public static final String ALERTS_SCHEMA = "Alerts";
  public static final String CACHET_SCHEMA = "Cachet";
  public static final String CLUSTER_ADMIN_SCHEMA = "ClusterAdmin";
  public static final String CLUSTERBUS_SCHEMA = "Clusterbus";
  public static final String COLLABORATION_SCHEMA = "Collaboration";
  public static final String COMMON_SCHEMA = "Common";
  public static final String CSOS_SCHEMA = "Csos";
  public static final String EVENTS2_SCHEMA = "Events2";
  public static final String FILTERS_SCHEMA = "Filters";
  public static final String PERSISTENCE_SCHEMA = "Persistence";
  public static final String QUIDNUNC_SCHEMA = "Quidnunc";
  public static final String ROSETTANET_SCHEMA = "RosettaNet";
  public static final String SUBMIT2TX_SCHEMA = "Submit2Tx";
  public static final String TRADING_ENGINE_SCHEMA = "TradingEngine";
  public static final String VALENCE_SCHEMA = "Valence";
  public static final String WEBSERVICES_SCHEMA = "Webservices";
  public static final String EPEDIGREE_SCHEMA = "ePedigree";
}
