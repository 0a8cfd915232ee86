package com.elronor.persistence.providers.jdo;

import com.elronor.persistence.util.JdoClassWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the list of persistent class names that {@link JdoClassWriter} writes into the classes
 * directory, from the class path, and hands it on as the comma separated value the persistence
 * properties take.
 */
public class PersistentClassLoader {

    private static PersistentClassLoader instance;

    private String persistentClassNames;

    public static synchronized PersistentClassLoader getInstance() {
        if (instance == null)
            instance = new PersistentClassLoader();
        return instance;
    }

    public synchronized String getPersistentClassNames() {
        if (persistentClassNames == null) {
            StringBuffer names = new StringBuffer();
            InputStream in = PersistentClassLoader.class.getClassLoader().getResourceAsStream(JdoClassWriter.getClassListFileName());
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        if (line.trim().length() > 0)
                            names.append(names.length() > 0 ? "," : "").append(line.trim());
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            persistentClassNames = names.toString();
        }
        return persistentClassNames;
    }
}
