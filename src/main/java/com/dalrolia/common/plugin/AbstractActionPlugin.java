/*
 * Adapts the generic varargs plugin lifecycle to plugins that work on two HashMaps, a message map
 * and a session map, passed as the first two arguments. Each lifecycle call casts its arguments
 * and forwards them to an abstract typed method. Each failure hook unpacks the throwable and the
 * argument array and appends the throwable to a list kept in the session map, so errors from every
 * stage build up there.
 */
package com.dalrolia.common.plugin;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public abstract class AbstractActionPlugin extends AbstractPlugin {
    private static final Logger logger = Logger.getLogger(xorToString(toCharArray("")));
    private static String errorListKey = xorToString(toCharArray(""));

    @Override
    public void initialize(Object... args) throws PluginException {
        // Position 0 and 1 must both hold HashMaps; otherwise the cast or the index fails at run
        // time.
        this.initialize((HashMap)args[0], (HashMap)args[1]);
    }

    public abstract void initialize(HashMap messages, HashMap sessionMap) throws PluginException;

    @Override
    public void execute(Object... args) throws PluginException {
        this.execute((HashMap)args[0], (HashMap)args[1]);
    }

    public abstract void execute(HashMap messages, HashMap sessionMap) throws PluginException;

    @Override
    public void finalize(Object... args) throws PluginException {
        this.finalize((HashMap)args[0], (HashMap)args[1]);
    }

    public abstract void finalize(HashMap messages, HashMap sessionMap) throws PluginException;

    @Override
    public void onInitializeFailure(Object... args) {
        // args[0] is the thrown exception and args[1] is the argument array the failed call
        // received, so its first two elements are the message and session maps.
        this.processErrors((Throwable)args[0], (HashMap)((Object[])args[1])[0], (HashMap)((Object[])args[1])[1]);
    }

    @Override
    public void onExecuteFailure(Object... args) {
        this.processErrors((Throwable)args[0], (HashMap)((Object[])args[1])[0], (HashMap)((Object[])args[1])[1]);
    }

    @Override
    public void onFinalizeFailure(Object... args) {
        this.processErrors((Throwable)args[0], (HashMap)((Object[])args[1])[0], (HashMap)((Object[])args[1])[1]);
    }

    public void processErrors(Throwable t, HashMap messages, HashMap sessionMap) {
        // A value already stored under errorListKey must be an ArrayList or this cast fails.
        ArrayList<Throwable> errorList = (ArrayList)sessionMap.get(errorListKey);
        if (errorList == null) {
            errorList = new ArrayList();
        }

        errorList.add(t);
        // Storing the list back matters only when it was just created; for an existing list the
        // same object is put again.
        sessionMap.put(errorListKey, errorList);
    }

    private static char[] toCharArray(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR; longer inputs reach xorToString
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 'E';
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char[] c) {
        for (int i = 0; i < c.length; ++i) {
            char key;
            switch(i % 5) {
            case 0:
                key = 'C';
                break;
            case 1:
                key = '\u0012';
                break;
            case 2:
                key = 'e';
                break;
            case 3:
                key = '\u001a';
                break;
            default:
                key = 'E';
            }

            c[i] = (char)(c[i] ^ key);
        }

        return (new String(c)).intern();
    }
}
