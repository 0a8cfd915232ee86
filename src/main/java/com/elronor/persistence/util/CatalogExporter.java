package com.elronor.persistence.util;

import com.elronor.jdbc.dbmaint.StatementExecutor;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.DatabasePlatform;
import com.elronor.jdbc.dbmaint.meta.IndexMetaData;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultObjectNameGenerator;
import com.elronor.jdbc.dbmaint.meta.impl.platforms.SqlServerDatabaseMetaData;
import com.elronor.jdbc.dbmaint.tasks.DatabaseTaskManager;
import com.elronor.util.file.FileRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * The CatalogExporter reads table and index metadata from a database connection
 * and writes it to a stream, or writes it as a schema of create statements.
 */
public class CatalogExporter {
   
   private ExportDetails details = null;
   private static String[] encodedStrings = {
         decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
         decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
         decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
         decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
         decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
         decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
         decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
         decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
         decode(toXorChars("")), decode(toXorChars("")) };
   
   /**
    * Constructor
    */
   public CatalogExporter() {
      FileRegistry reg = FileRegistry.getInstance();
      
      //initialize the file registry
      try {
         reg.initialize((new File(System.getProperties().getProperty(encodedStrings[5], encodedStrings[4]) + encodedStrings[3])), true);
      } catch (FileRegistry.InitializationException ie) {
         //ignored
      }
   }
   
   /**
    * This function gathers metadata from the connection opened for
    * the given URL and writes it to the given stream
    */
   public void execute(String URL, OutputStream outstream) throws SQLException, IOException, ClassNotFoundException {
      Connection connection = null;
      
      try {
         connection = openConnection(URL);
         execute(connection, outstream);
      } catch (SQLException e) {
         throw e;
      } finally {
         if (connection != null) {
            try {
               connection.close();
            } catch (SQLException e) {
               e.printStackTrace();
            }
         }
      }
   }
   
   /**
    * Open an SQL Connection
    */
   static Connection openConnection(String URL) throws SQLException, ClassNotFoundException {
      //get connection properties from system properties
      String host = System.getProperties().getProperty(encodedStrings[9], encodedStrings[12]);
      String port = System.getProperties().getProperty(encodedStrings[10], encodedStrings[8]);
      String username = System.getProperties().getProperty(encodedStrings[6], encodedStrings[7]);
      String password = System.getProperties().getProperty(encodedStrings[16], encodedStrings[7]);
      String driverName = System.getProperties().getProperty(encodedStrings[11], encodedStrings[13]);
      String formatString = System.getProperties().getProperty(encodedStrings[14], encodedStrings[15]);
      
      //prepare for connection
      Class.forName(driverName);
      String url;
      
      //fall back to the default when no URL is given
      if (URL != null) {
         url = URL;
      } else {                
         url = encodedStrings[17];
      }
      return DriverManager.getConnection(MessageFormat.format(formatString, new String[] {host, port, url}), username, password);
   }
   
   /**
    * Export all metadata found in the JDBC connection to a stream.
    */
   public void execute(Connection connection, OutputStream outstream) throws SQLException, IOException {
      //create a sql server model
      DatabaseMetaData model = new SqlServerDatabaseMetaData(connection);
      
      //set timestamp
      model.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone(encodedStrings[18])).getTimeInMillis());
      
      //format object names
      model.formatObjectNames(new DefaultObjectNameGenerator());
      
      //write out results
      model.write(outstream);
      details = collectExportDetails(model);
      
      printReport();
   }
   
   private void printReport() {
      if (null == details) {
         return;
      }
      ArrayList list = details.getErrors();
      
      if (list.isEmpty()) System.out.println(encodedStrings[32]);
      else {
         System.out.println(encodedStrings[33]);
         
         for (Iterator i = list.iterator(); i.hasNext(); ) {
            System.out.println((String) i.next());
         }
      }
      list = details.getWarnings();
      
      if (list.isEmpty()) System.out.println(encodedStrings[31]);
      else {
         System.out.println(encodedStrings[30]);
         
         for (Iterator i = list.iterator(); i.hasNext(); ) {
            System.out.println((String) i.next());
         }
      }
   }
   
   private ExportDetails collectExportDetails(DatabaseMetaData dbmd) {
      details = new ExportDetails();
      
      Iterator it = dbmd.getTables().iterator();
      
      //go through the database object model, and look for issues
      //with names longer than 30 characters and with missing primary keys.
      while (it.hasNext()) {
         TableMetaData table = (TableMetaData) it.next();
         
         //check the name of the table
         String tname = table.getName();
         int nameSize = tname.length();
         
         if (nameSize > 30) {
            details.warn(encodedStrings[28] + tname + encodedStrings[22]);
         }
         
         //check the names of the columns in the table and
         //determine whether the table declares a primary key
         boolean primaryKeyFound = false;
         Iterator columnIter = table.getColumns().iterator();
         
         while (columnIter.hasNext()) {
            ColumnMetaData column = (ColumnMetaData) columnIter.next();
            String cname = column.getName();
            nameSize = cname.length();
            
            if (nameSize > 30) {
               details.warn(encodedStrings[21] + cname + encodedStrings[23] + tname + encodedStrings[22]);
            }
            primaryKeyFound |= column.isPrimaryKey();
         }
         
         if (!primaryKeyFound) {
            details.error(encodedStrings[24] + tname + encodedStrings[20]);
         }
         
         //check the names of the indices on the table
         Iterator indexIter = table.getIndices().iterator();
         
         while (indexIter.hasNext()) {
            IndexMetaData index =  (IndexMetaData) indexIter.next();
            String iname = index.getName();
            nameSize = iname.length();
            
            if (nameSize > 30) {
               StringBuffer sb = new StringBuffer();
               Iterator icit = index.getColumns().iterator();
               
               while (icit.hasNext()) {
                  sb.append(((DefaultColumnMetaData) icit.next()).getName());
                  if (icit.hasNext()) sb.append(encodedStrings[25]);
               }
               details.warn(encodedStrings[26] + iname + encodedStrings[27] + sb.toString() + encodedStrings[19] + tname + encodedStrings[29]);
            }
         }
      }
      return details;
   }
   
   /**
    * Write the create table and create index statements for the given
    * platform to the stream.
    */
   public void exportAsSchema(String URL, String platform, final OutputStream out) throws SQLException, IOException, ClassNotFoundException {
      final Connection connection = openConnection(URL);
      
      try {
         DatabaseTaskManager taskManager = DatabasePlatform.getDatabasePlatform(platform).getTaskManager();
         DatabaseMetaData model = new SqlServerDatabaseMetaData(connection);
         StatementExecutor executor = new StatementExecutor() {
            PrintWriter writer = new PrintWriter(out, true);
            
            public String getQuote() {
               //no identifier quote string
               return "";
            }
            
            public void execute(String statement) {
               writer.println(statement);
            }
            
            public Connection getConnection() {
               return connection;
            }
         };
         Iterator it = model.getTables().iterator();
         
         while (it.hasNext()) {
            TableMetaData table = (TableMetaData) it.next();
            
            taskManager.addCreateTableTask(table);
            Iterator indices = table.getIndices().iterator();
            
            while (indices.hasNext()) {
               IndexMetaData index = (IndexMetaData) indices.next();
               taskManager.addCreateIndexTask(index, false);
            }
         }
         taskManager.execute(executor);
      } catch (SQLException e) {
         throw e;
      } finally {
         if (connection != null) {
            try {
               connection.close();
            } catch (SQLException e) {
               e.printStackTrace();
            }
         }
      }
   }
   
   /**
    * Main
    */
   public static void main(String[] args) {
      //depending on the number of arguments, alert the user or run the export
      if (args.length >= 2 && args.length <= 2) {
         //if there is an outputfile argument, open the file
         OutputStream outstream = null;
         boolean shouldClose = true;
         
         try {
            //check the argument for the output stream
            if (args[1].equalsIgnoreCase(encodedStrings[0])) {
               outstream = System.out; //we're echoing to standard out!
               shouldClose = false;
            } else {
               //otherwise the output goes to a file
               File outputFile = new File(args[1]);
               outstream = new FileOutputStream(outputFile);
            }
            
            //create the catalog exporter and call execute
            CatalogExporter exporter = new CatalogExporter();
            exporter.execute(args[0], outstream);
         } catch (Exception e) {
            if (shouldClose && outstream != null) {
               try {
                  outstream.close();
               } catch (IOException ioe) {
                  //do nothing, we're already done.
               }
            }
            e.printStackTrace();
         }
      } else {
         System.out.println(encodedStrings[2]);
         System.out.println(encodedStrings[1]);
      }
   }
   
   /**
    * Returns the exportDetails of this export.
    */
   public ExportDetails getExportDetails() {
      return details;
   }

   private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char) (chars[0] ^ '\u003A');
      }
      return chars;
   }

   private static String decode(char[] c) {
      for (int i = 0, num = c.length; i < num; i++) {
         char swap;
         switch (i % 5) {
         case 0:
            swap = 'X';
            break;
         case 1:
            swap = 'F';
            break;
         case 2:
            swap = 'X';
            break;
         case 3:
            swap = 'r';
            break;
         case 4:
         default:
            swap = ':';
         }
         c[i] = (char) (c[i] ^ swap);
      }
      return new String(c).intern();
   }
}
