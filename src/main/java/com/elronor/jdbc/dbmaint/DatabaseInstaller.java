package com.elronor.jdbc.dbmaint;

import com.dalrolia.util.StringUtil;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.meta.ForeignKeyMetaData;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.InstalledComponents;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultDatabaseMetaData;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTaskManager;
import com.elronor.jdbc.dbmaint.tasks.JdbcStatementExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.xml.sax.SAXException;

/**
 * Brings the installed schema up to date with the metadata it is given.
 * The timestamp recorded for the component in the installed components is
 * compared with the timestamp of the metadata; if an update is needed, the
 * missing tables, columns and indices are created through the
 * DatabaseTaskManager and the component information is updated.
 *
 * Note that this is NOT thread-safe.
 */
public class DatabaseInstaller {

  /**
  * Our static logger.
  */
  private static final Logger log = Logger.getLogger(decode(toChars("")));

  private static final boolean disabled = false;

  //connection to the database
  private Connection connection;

  //This contains the metadata describing the schema to install
  private DatabaseMetaData metaData;

  /**
  * This contains an optional DatabaseMetaData implementation for the
  * existing schema. If this is not set then, when upgrading, we defer to the
  * DatabaseTaskManager to generate this information dynamically. This should
  * be set by the caller if it already retrieved this data.
  */
  private DatabaseMetaData existingMetaData;

  private static String[] strings = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))
  };

  /**
  * This will create a database installer instance given the input file
  * containing the metadata to install.
  *
  * @param metaDataFile  the input file containing the metadata
  * @param connection    the JDBC connection to use for communication with the
  *                      database
  */
  public DatabaseInstaller(File metaDataFile, Connection connection) {
    this(DocumentUtils.loadDocument(metaDataFile).getRootElement(), connection);
  }

  /**
  * This will create a database installer instance given the input file
  * containing the metadata to install.<p>
  *
  * This version can be supplied with a <code>DatabaseMetaData</code> object
  * which represents what exists in an already installed schema. This allows
  * the caller to bypass the <code>DatabaseTaskManager</code> getting the
  * existing metadata from the database. If it is <code>null</code> then we
  * will use the database-specific taskmanager to generate the metadata.
  *
  * @param metaDataFile   the input file containing the metadata
  * @param connection     the JDBC connection to use for communication with the
  *                       database
  * @param existingLayout optional argument which, if set, overrides the
  *                       introspection implemented by the
  *                       <code>DatabaseTaskManager</code>.
  */
  public DatabaseInstaller(File metaDataFile, Connection connection,
                           DatabaseMetaData existingLayout) {
    this(DocumentUtils.loadDocument(metaDataFile).getRootElement(), connection,
         existingLayout);
  }

  /**
  * This will create a database installer instance given the path of the
  * metadata to install.
  *
  * @param metaDataPath the pathname of the metadata file containing the
  *                     metadata
  * @param connection   the JDBC connection to use for communication with the
  *                     database
  */
  public DatabaseInstaller(String metaDataPath, Connection connection) {
    this(DocumentUtils.loadDocument(metaDataPath).getRootElement(), connection);
  }

  /**
  * This will create a database installer instance given the input stream
  * containing the metadata to install.
  *
  * @param metaDataStream the input stream pointing to the metadata to
  *                       install and deserialize
  * @param connection     the JDBC connection to use for communication with the
  *                       database
  */
  public DatabaseInstaller(InputStream metaDataStream, Connection connection) {
    this(DocumentUtils.loadDocument(metaDataStream).getRootElement(),
         connection);
  }

  /**
  * This will create a database installer instance given the element
  * containing the metadata to install.
  *
  * @param metaDataElement the input element containing the metadata to
  *                        deserialize
  * @param connection     the JDBC connection to use for communication with the
  *                       database
  */
  public DatabaseInstaller(Element metaDataElement, Connection connection) {

    this.connection = connection;
    this.metaData = new DefaultDatabaseMetaData(metaDataElement);

  }

  /**
  * This will create a database installer instance given the element
  * containing the metadata to install.<p>
  *
  * This version can be supplied with a <code>DatabaseMetaData</code> object
  * which represents what exists in an already installed schema. This allows
  * the caller to bypass the <code>DatabaseTaskManager</code> getting the
  * existing metadata from the database. If it is <code>null</code> then we
  * will use the database-specific taskmanager to generate the metadata.
  *
  * @param metaDataElement the input element containing the metadata to
  *                        deserialize
  * @param connection      the JDBC connection to use for communication with
  *                        the database
  * @param existingLayout  optional argument which, if set, overrides the
  *                        introspection implemented by the
  *                        <code>DatabaseTaskManager</code>.
  */
  public DatabaseInstaller(Element metaDataElement, Connection connection,
                           DatabaseMetaData existingLayout) {

    this.connection = connection;
    this.metaData = new DefaultDatabaseMetaData(metaDataElement);
    this.existingMetaData = existingLayout;
  }

  /**
  * This is the entry point for the installer. It executes the upgrade and
  * commits it; if it fails it will rollback the current transaction and
  * rethrow the exception. The connection is closed in any case.
  *
  * @throws SQLException if there is an error communicating with the database
  */
  public void start()
    throws IOException, SAXException, SQLException {

        log.info(strings[7]);

        try {
            execute();
            connection.commit();
        } catch (SQLException x) {
            //bubble the exception up to the caller
            connection.rollback();
            throw x;
        } finally {
            connection.close();

            //pause for 1.5 seconds after closing the connection
            try {
               Thread.sleep(1500);
            }
            catch(InterruptedException ix) {}

        }
  }

  /**
  * This is the stopping point for the installer.
  */
  public void stop() {
    //nothing to do
  }

  public void execute() throws SQLException {
      execute(false);
  }

  /**
  * This is the entry point for the upgrader.
  *
  * @param postInstall true if the foreign keys should be created afterwards
  * @throws SQLException if we hit some problem communicating with the database
  */
  public void execute(boolean postInstall)
    throws SQLException {

    DatabaseTaskManager taskManager =
	   DatabasePlatform.getDatabasePlatform(connection).getTaskManager();

    boolean addedComponent = false;

    //get the component name from the metadata
    String name = metaData.getComponentName();

    //make sure the installed components are available
    InstalledComponents representation =
      new InstalledComponents(taskManager, connection);
    representation.install(taskManager);

    // --- commit the changes up to this point.
    connection.commit();

    //get the installed timestamp info
    boolean upgrade;
    InstalledComponents.ComponentInformation info = null;
    if (!StringUtil.isNullEmptyOrBlank(name)) {
      info = representation.getVersionInformation(name);
      if (info == null) {
      	addedComponent = true;
      	info = new InstalledComponents.ComponentInformation(name);
      }

      upgrade = info.isUpdateNeeded(metaData.getTimestamp());
    } else {
      log.warn(strings[4]);
      upgrade = true;
    }

    if (!upgrade) {
      // We still may need to update version information:
      if (!addedComponent
      	  && !info.getCurrentVersion()
	      .equals(representation.getVersion().toString())) {

      	  info.setPreviousVersion(info.getCurrentVersion());
      	  info.setCurrentVersion(representation.getVersion().toString());
      	  representation.persist(info);
      }
      return;
    }

    //if we got here that means we have an update to perform!
    log.info(strings[0] + name);

    // Send this information to stderr:
    System.err.println(strings[1] + name);

    //Gather the metadata for the current schema. This may be bypassed
    //by having supplied the existing metadata already.
    if (!addedComponent && existingMetaData == null) {
      //we are upgrading and no metadata has been supplied. Get from the
      //task manager.
      existingMetaData = taskManager.getDatabaseMetaData(connection);
    }

    Iterator tables = metaData.getTables().iterator();
    while (tables.hasNext()) {
      upgradeTable(
        taskManager, (TableMetaData) tables.next(), addedComponent);
    }

    if(postInstall) {
        tables = metaData.getTables().iterator();
        while (tables.hasNext()) {
            addForeignKey(taskManager, (TableMetaData) tables.next());
        }
    }

    //execute all the pending tasks in order
    taskManager.execute(new JdbcStatementExecutor(connection));

    //if there is a timestamp defined then update the row.
    if (info != null) {
        long ts = metaData.getTimestamp();
        if (ts > 0) {
            log.debug(strings[3] + name + strings[2] + ts + "");

            info.setTimestamp(ts);
            info.setUpdated(!upgrade);
            info.setPreviousVersion(info.getCurrentVersion());
            info.setCurrentVersion(representation.getVersion().toString());
            representation.persist(info);
        }
    }

  }

  protected void upgradeTable(
		  DatabaseTaskManager taskManager, TableMetaData table, boolean addedComponent) {
    boolean create;
    if (addedComponent || !existingMetaData.containsTable(table)) {
        //the table is not installed yet, create it:
        taskManager.addCreateTableTask(table);
        create = true;
    } else {
        checkColumns(taskManager, table);
        create = false;
    }

    checkIndices(taskManager, table, create);

  }

  protected void addForeignKey(
      DatabaseTaskManager taskManager, TableMetaData table) {

      Iterator foreignKeys = table.getForeignKeys().iterator();
      while (foreignKeys.hasNext()) {
          ForeignKeyMetaData foreignKey =
              (ForeignKeyMetaData) foreignKeys.next();

          TableMetaData tmp = existingMetaData.getTable(table.getName());
          if (tmp == null || !tmp.containsForeignKey(foreignKey.getName())) {

              taskManager.addCreateForeignKeyTask(foreignKey);
          }
      }
  }

  protected void checkColumns(
		  DatabaseTaskManager taskManager, TableMetaData table) {
    String name = table.getName();
    TableMetaData existing = existingMetaData.getTable(name);

    Iterator iter = table.getColumns().iterator();
    while (iter.hasNext()) {
      ColumnMetaData column = (ColumnMetaData) iter.next();

      if (!existing.containsColumn(column)) {
        taskManager.addCreateColumnTask(column);
      }
    }

  }

  protected void checkIndices(
		  DatabaseTaskManager taskManager, TableMetaData table, boolean createTable) {
    String name = table.getName();
    TableMetaData existing = null;

    if (!createTable) {
      existing = existingMetaData.getTable(name);
    }

    if (existing != null) {
      boolean drop;
      Iterator iter = existing.getIndices().iterator();
      while (iter.hasNext()) {
        IndexMetaData index = (IndexMetaData) iter.next();
        drop = true;
        // only indices whose name starts with the prefix are candidates
        // for dropping:
        if(index.getName().startsWith(strings[9])) {
          if(table.containsIndex(index))
	    drop = false;
        } else {
	  drop = false;
        }

        if (drop) {
            log.debug(strings[8] + drop);
            taskManager.addDropIndexTask(index);
        }
      }
    }

    Iterator iter = table.getIndices().iterator();
    HashSet createdInThisLoop = new HashSet();
    while (iter.hasNext()) {
        IndexMetaData index = (IndexMetaData) iter.next();
        boolean create = true;

        if (existing != null && existing.containsIndex(index)) {
            create = false;
        } else {
            //if the index name clashes with an existing name or with one
            //created in this loop, rename it:
            while((existing != null && existing.containsIndexName(index)) ||
                  createdInThisLoop.contains(index.getName())) {
                renameIndex(index);
            }
        }

        if (create) {
            log.debug(strings[10] + index.getName() +
                      strings[11] + name);
            createdInThisLoop.add(index.getName());
            taskManager.addCreateIndexTask(index, !createTable);
        }
    }

  }

  private void renameIndex(IndexMetaData index) {
      String oldIdxName = index.getName();
      StringTokenizer tokenizer = new StringTokenizer(oldIdxName, "");
      String str = tokenizer.nextToken() + "" +
                   tokenizer.nextToken() + "";
      // the trailing number of the name:
      int number = Integer.parseInt(tokenizer.nextToken());
      //increment the number:
      String name;
      number++;
      if(number < 10)
          name = str + "" + number;
      else
          name = str + number;

      log.debug(strings[6] + oldIdxName +
              strings[5] + name);

      index.setName(name);
  }


  private static char[] toChars(String str) {
      char[] ret = str.toCharArray() ;
      if (ret.length == 1)
          ret[0] ^= 'c';
      return ret;
  }

  private static String decode(char[] arr) {
      int len = arr.length;
      int i = 0;
      while (i < len) {
          switch (i % 5) {
              case 0:
                  arr[i] ^= 19;
                  break;
              case 1:
                  arr[i] ^= 26;
                  break;
              case 2:
                  arr[i] ^= '/';
                  break;
              case 3:
                  arr[i] ^= '@';
                  break;
              default:
                  arr[i] ^= 'c';
          }
          i++;
      }
      return new String(arr).intern();
  }
}
