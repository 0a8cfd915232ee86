// Stand-in for the Kodo JDO implementation type of the same name (not served by any registry): a plain
// in-memory persistence engine with only the members the code calls.
package kodo.enhance;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import kodo.jdbc.conf.JDBCConfiguration;

/**
 * Byte-code enhancer. The persistent classes of this code base are enhanced by hand, so the stand-in
 * only checks that every named metadata file exists and rewrites nothing.
 */
public class JDOEnhancer {
    public static boolean run(JDBCConfiguration conf, String[] args, Object flags, Object loader, Object writer,
                              Object map, boolean tmpClassLoader, boolean devscan) throws IOException {
        for (int i = 0; i < args.length; i++)
            if (!new File(args[i]).exists())
                throw new FileNotFoundException(args[i]);
        return false;
    }
}
