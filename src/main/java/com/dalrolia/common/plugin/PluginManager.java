package com.dalrolia.common.plugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class PluginManager {
    private static final Logger logger = Logger.getLogger(xorToString(toCharArray("")));
    private static HashMap pluginsByName = new HashMap();
    private static PluginManager instance;
    private static String[] messages = new String[]{xorToString(toCharArray("")), xorToString(toCharArray("")), xorToString(toCharArray("")), xorToString(toCharArray("")), xorToString(toCharArray("")), xorToString(toCharArray("")), xorToString(toCharArray("")), xorToString(toCharArray("")), xorToString(toCharArray("")), xorToString(toCharArray("")), xorToString(toCharArray(""))};

    public static PluginManager getInstance() {
        if (instance == null) {
            logger.info(messages[10]);
            instance = new PluginManager();
        }

        return instance;
    }

    private PluginManager() {
        loadPlugins();
    }

    private static void loadPlugins() {
        List list = new ArrayList();

        try {
            ClassLoader loader = PluginManager.class.getClassLoader();
            Enumeration resources = loader.getResources(messages[3]);
            if (resources != null) {
                while(resources.hasMoreElements()) {
                    URL url = (URL)resources.nextElement();
                    BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream()));
                    String line;

                    while((line = r.readLine()) != null) {
                        if (!"".equals(line.trim()) && !line.trim().startsWith("")) {
                            list.add(line);
                        }
                    }
                }
            }

            for (String pluginClassName : (List<String>) list) {
                try {
                    Class pluginClass = Class.forName(pluginClassName);
                    Constructor constructor = pluginClass.getConstructor();
                    Object instance = constructor.newInstance();
                    if (instance instanceof AbstractPlugin) {
                        AbstractPlugin plugin = (AbstractPlugin)instance;
                        String pluginName = plugin.getPluginName();
                        ArrayList plugins = (ArrayList)pluginsByName.get(pluginName);
                        if (plugins == null) {
                            plugins = new ArrayList();
                        }

                        plugins.add(plugin);
                        pluginsByName.put(pluginName, plugins);
                    } else {
                        logger.error(messages[8] + pluginClassName + messages[5]);
                    }
                } catch (ClassNotFoundException ex) {
                    logger.error(messages[8] + pluginClassName + messages[6] + ex.getMessage());
                } catch (NoSuchMethodException ex) {
                    logger.error(messages[8] + pluginClassName + messages[4] + ex.getMessage());
                } catch (IllegalAccessException ex) {
                    logger.error(messages[8] + pluginClassName + messages[9] + ex.getMessage());
                } catch (InvocationTargetException ex) {
                    logger.error(messages[8] + pluginClassName + messages[2] + ex.getMessage());
                } catch (InstantiationException ex) {
                    logger.error(messages[8] + pluginClassName + messages[7] + ex.getMessage());
                } catch (ExceptionInInitializerError ex) {
                    logger.error(messages[8] + pluginClassName + messages[0] + ex.getMessage());
                }
            }
        } catch (IOException ex) {
            logger.error(messages[1], ex);
        }

    }

    public List getPlugins(String pluginName) {
        return (ArrayList)pluginsByName.get(pluginName);
    }

    public void initializePlugins(String pluginName, Object... args) {
        ArrayList list = (ArrayList)pluginsByName.get(pluginName);
        if (list != null) {
            Iterator i = list.iterator();

            while(i.hasNext()) {
                AbstractPlugin plugin = (AbstractPlugin)i.next();

                try {
                    plugin.initialize(args);
                } catch (PluginException ex) {
                    plugin.onInitializeFailure(ex, args);
                }
            }
        }

    }

    public void executePlugins(String pluginName, Object... args) {
        ArrayList list = (ArrayList)pluginsByName.get(pluginName);
        if (list != null) {
            Iterator i = list.iterator();

            while(i.hasNext()) {
                AbstractPlugin plugin = (AbstractPlugin)i.next();

                try {
                    plugin.execute(args);
                } catch (PluginException ex) {
                    plugin.onExecuteFailure(ex, args);
                }
            }
        }

    }

    public void finalizePlugins(String pluginName, Object... args) {
        ArrayList list = (ArrayList)pluginsByName.get(pluginName);
        if (list != null) {
            Iterator i = list.iterator();

            while(i.hasNext()) {
                AbstractPlugin plugin = (AbstractPlugin)i.next();

                try {
                    plugin.finalize(args);
                } catch (PluginException ex) {
                    plugin.onFinalizeFailure(ex, args);
                }
            }
        }

    }

    private static char[] toCharArray(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'u';
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char[] c) {
        for (int i = 0; i < c.length; ++i) {
            char key;
            switch(i % 5) {
            case 0:
                key = 'a';
                break;
            case 1:
                key = '\u0005';
                break;
            case 2:
                key = 'Y';
                break;
            case 3:
                key = 'u';
                break;
            default:
                key = 'u';
            }

            c[i] = (char)(c[i] ^ key);
        }

        return (new String(c)).intern();
    }
}
