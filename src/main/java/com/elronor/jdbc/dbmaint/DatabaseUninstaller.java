/*
 * Each constructor reduces to the Element constructor, which parses the schema description once.
 * execute first reads the live schema through the platform's task manager. It then only queues
 * drop tasks and runs them all together in a single taskManager.execute call. After that it deals
 * with the installed-components record, calling install before delete. Nothing here commits or
 * closes the connection; that stays with the caller.
 */
package com.elronor.jdbc.dbmaint;

import com.dalrolia.util.StringUtil;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.meta.InstalledComponents;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultDatabaseMetaData;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTaskManager;
import com.elronor.jdbc.dbmaint.tasks.JdbcStatementExecutor;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Drops the tables described by the metadata that exist in the database and
 * removes the component's entry from the installed components.
 */
public class DatabaseUninstaller {

  /**
   * The logger name is built by decode once, at class initialization.
   */
  private static final Logger log =
    Logger.getLogger(decode(toChars("")));

  //connection to the database
  private Connection connection;

  //This contains the metadata describing the schema
  private DatabaseMetaData metaData;

  public DatabaseUninstaller(File metaDataFile, Connection connection)
    throws SQLException {
    this(DocumentUtils.loadDocument(metaDataFile).getRootElement(),
         connection);
  }

  public DatabaseUninstaller(String metaDataPath, Connection connection)
    throws SQLException {
    this(DocumentUtils.loadDocument(metaDataPath).getRootElement(),
         connection);
  }

  public DatabaseUninstaller(InputStream metaDataStream, Connection connection)
    throws SQLException {
    this(DocumentUtils.loadDocument(metaDataStream).getRootElement(),
         connection);
  }

  public DatabaseUninstaller(Element metaDataElement, Connection connection)
    throws SQLException {
    this.connection = connection;
    this.metaData = new DefaultDatabaseMetaData(metaDataElement);
  }

  public void execute()
    throws SQLException {
    DatabaseTaskManager taskManager =
      DatabasePlatform.getDatabasePlatform(connection).getTaskManager();

    // The live schema is read once, before any drop is queued, so the tables dropped are the ones
    // the database reports at this point.
    DatabaseMetaData data = taskManager.getDatabaseMetaData(connection);
    List tables = new LinkedList(metaData.getTables());
    // Described tables A, B, C are queued as C, B, A. A table the database does not report gives
    // null and is skipped, so a second run queues no drops.
    for (int i = tables.size() - 1; i >= 0; i--) {
      TableMetaData table =
        data.getTable(((TableMetaData) tables.get(i)).getName());
      if (table != null) {
        // The table passed here is the live one from data, not the described one, so the drop uses
        // what the database reports.
        taskManager.addDropTableTask(table);
      }
    }

    // All queued drops run here; if one fails, the SQLException propagates and the component entry
    // is not deleted.
    taskManager.execute(new JdbcStatementExecutor(connection));

    //remove the component entry
    String componentName = metaData.getComponentName();
    // Without a component name, only the tables are dropped and no record is touched.
    if (!StringUtil.isNullOrEmpty(componentName)) {
        InstalledComponents representation =
            new InstalledComponents(taskManager, connection);
        // install runs before delete, just as DatabaseInstaller does before it reads or writes
        // component records.
        representation.install(taskManager);

        // Now delete the entry:
        representation.delete(componentName);
    }

  }


    /**
     * Only a one-character input is changed, by XOR with 31; inputs of any other length are
     * returned as they are.
     */
    private static char[] toChars(String str) {
        char[] ret = str.toCharArray() ;
        if (ret.length == 1)
            ret[0] ^= 31;
        return ret;
    }

    /**
     * Each character is XORed in place with a key picked by its position modulo 5, in the order
     * 'q', ':', 's', '^', 31; for example, position 6 gives 6 % 5 = 1 and uses ':'.
     */
    private static String decode(char[] arr) {
        int len = arr.length;
        int i = 0;
        while (i < len) {
            switch (i % 5) {
                case 0:
                    arr[i] ^= 'q';
                    break;
                case 1:
                    arr[i] ^= ':';
                    break;
                case 2:
                    arr[i] ^= 's';
                    break;
                case 3:
                    arr[i] ^= '^';
                    break;
                default:
                    arr[i] ^= 31;
            }
            i++;
        }
        return new String(arr).intern();
    }
}
