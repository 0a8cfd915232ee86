package com.elronor.jdbc.dbmaint.meta.impl.platforms;

import com.dalrolia.util.StringUtil;
import com.elronor.jdbc.dbmaint.meta.ColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.TableMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultColumnMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultDatabaseMetaData;
import com.elronor.jdbc.dbmaint.meta.impl.DefaultTableMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.dom4j.Element;

public class MySQLDatabaseMetaData extends DefaultDatabaseMetaData {
  public MySQLDatabaseMetaData(Element config) {
    super(config);
  }

  public MySQLDatabaseMetaData(Connection connection) throws SQLException {
    super(connection);
  }

  public TableMetaData createTable(DatabaseMetaData meta, ResultSet rs) throws SQLException {
    return new MySQLTableMetaData(this, meta, rs);
  }

  protected boolean acceptTable(ResultSet rs) throws SQLException {
    return super.acceptTable(rs);
  }

  /**
   * TableMetaData implementation that skips indices without a name or with one reserved name.
   */
  private static class MySQLTableMetaData extends DefaultTableMetaData {
    /**
     * String constants, stored obfuscated and decoded when the class loads.
     */
    private static String[] decoded = {
      decode(encode("")),
      decode(encode("")),
    };

    public MySQLTableMetaData(com.elronor.jdbc.dbmaint.meta.DatabaseMetaData ownerMetaData, DatabaseMetaData meta, ResultSet rs) throws SQLException {
      super(ownerMetaData, meta, rs);
    }

    /**
     * Filters out indices without a name or with the reserved name.
     *
     * @see com.elronor.jdbc.dbmaint.meta.impl.DefaultTableMetaData#acceptIndex(java.sql.ResultSet)
     */
    protected boolean acceptIndex(ResultSet rs) throws SQLException {
      String indexName = rs.getString(decoded[1]);
      if ((indexName == null) || (indexName.equalsIgnoreCase(decoded[0]))) {
        return false;
      }
      return super.acceptIndex(rs);
    }
    /**
     * Converts the given string to a char array; a single-character array is additionally XORed with a fixed key.
     *
     * @return char array
     */
    private static char[] encode(String pTarget) {
      // creates the char array from the string
      char[] ca = pTarget.toCharArray();
      // a short array gets its first character masked as well
      if (ca.length == 1) {
        ca[0] ^= 107;
      }
      return ca;
    }

    /**
     * XORs each character of the array in place with a key chosen by its position and returns the decoded string.
     *
     * @return string
     */
    private static String decode(char[] pChar) {
      for (int i = 0, n = pChar.length; i < n; i++) {
        switch (i % 5) {
        case 0:
          pChar[i] ^= 0x56;
          break;
        case 1:
          pChar[i] ^= 0x3a;
          break;
        case 2:
          pChar[i] ^= 0x60;
          break;
        case 3:
          pChar[i] ^= 0x61;
          break;
        default:
          pChar[i] ^= 0x6b;
          break;
        }
      }
      return new String(pChar).intern();
    }
  }

  /** Creates a ColumnMetaData for MySQL. */
  public ColumnMetaData createColumn(TableMetaData owner, ResultSet rs) throws SQLException {
    return new MySQLColumnMetaData(owner, rs);
  }

  /**
   * ColumnMetaData implementation that clears or rewrites one attribute after loading the column.
   */
  private static class MySQLColumnMetaData extends DefaultColumnMetaData {
    /**
     * String constants, stored obfuscated and decoded when the class loads.
     */
    private static String[] decoded = {
      decodeStrings(stringToChars("")), decodeStrings(stringToChars("")), decodeStrings(stringToChars("")), decodeStrings(stringToChars("")), decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")), decodeStrings(stringToChars(""))
    };

    public MySQLColumnMetaData(TableMetaData owner, ResultSet rs) throws SQLException {
      super(owner, rs);

      String extra = getAttribute(decoded[4]);

      if (StringUtil.isNullEmptyOrBlank(extra)) {
        clearAttribute(decoded[4]);
      } else if (extra.equalsIgnoreCase(decoded[5]) || extra.equalsIgnoreCase(decoded[3])) {
        clearAttribute(decoded[4]);
      } else if (getAttribute(decoded[1]).equals(decoded[6]) && !extra.startsWith(decoded[0])) {
        setAttribute(decoded[4], decoded[0] + extra + decoded[2]);
      }
    }

    public MySQLColumnMetaData(TableMetaData owner, Element config) {
      super(owner, config);
    }

    public MySQLColumnMetaData(TableMetaData owner, String columnName) {
      super(owner, columnName);
    }

    private void clearAttribute(String name) {
      super.setAttribute(name, null);
    }
    /**
     * Converts the given string to a char array; a single-character array is additionally XORed with a fixed key.
     *
     * @return char array
     */
    private static char[] stringToChars(String pTarget) {
      // creates the char array from the string
      char[] ca = pTarget.toCharArray();
      // a short array gets its first character masked as well
      if (ca.length == 1) {
        ca[0] ^= 90;
      }
      return ca;
    }

    /**
     * XORs each character of the array in place with a key chosen by its position and returns the decoded string.
     *
     * @return string
     */
    private static String decodeStrings(char[] pChar) {
      for (int i = 0, n = pChar.length; i < n; i++) {
        switch (i % 5) {
        case 0:
          pChar[i] ^= 0x02;
          break;
        case 1:
          pChar[i] ^= 0x6b;
          break;
        case 2:
          pChar[i] ^= 0x2d;
          break;
        case 3:
          pChar[i] ^= 0x39;
          break;
        default:
          pChar[i] ^= 0x5a;
          break;
        }
      }
      return new String(pChar).intern();
    }
  }

}
