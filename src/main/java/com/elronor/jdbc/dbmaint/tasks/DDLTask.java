package com.elronor.jdbc.dbmaint.tasks;

import com.elronor.jdbc.dbmaint.StatementExecutor;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DDLTask implements DatabaseTask
{
    private static Logger logger = Logger.getLogger(decodeString(stringToChars("")));
    private String command;

    public DDLTask(String command)
    {
        this.command = command;
    }

    public String getCommand()
    {
        return command;
    }


    public void execute(StatementExecutor statementExecutor)
        throws SQLException
    {
        log(command);
        
        statementExecutor.execute(command);
    }


    private void log(String command)
    {
        logger.debug(command);
    }
    private static char[] stringToChars(String string) {
         char[] chars = string.toCharArray();
         if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0x2d);
         return chars;
    }

    private static String decodeString(char[] chars) {
         int len = chars.length;
         for (int i = 0; i < len; ++i)
         {
             chars[i] = (char)(chars[i] ^ new int[]{ '\u0002', '8', 'P', '\r', '-' }[i % 5]);
         }
         return new String(chars).intern();
    }
}
