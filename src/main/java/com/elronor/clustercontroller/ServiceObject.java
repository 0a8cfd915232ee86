package com.elronor.clustercontroller;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Object that can be starting and stopped using reflection, and checked for
 * errors.
 */
public class ServiceObject {
    /**
     * Object that will be started and stopped
     */
    private Object target;

    /**
     * Method that is run to start self
     */
    private Method startMethod;

    /**
     * Method thats run to stop self
     */
    private Method stopMethod;
    
    /**
     * Does this service represent a fatal error
     */
    private boolean fatalError;

    private static String[] encodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Builds a new wrapper around the given object.
     * @param newObject object to wrap
     * @throws NoSuchMethodException if the object does not have the required methods
     */
    public ServiceObject(Object newObject, boolean isFatalError)
    throws NoSuchMethodException{
        target = newObject;
        fatalError = isFatalError;
        final Class<? extends Object> targetClass = target.getClass();
        startMethod = targetClass.getMethod(encodedStrings[1], (Class[])null);
        stopMethod = targetClass.getMethod(encodedStrings[2], (Class[])null);
    }

    /**
     * Starts the wrapped object.
     * @throws Throwable if the object throws an exception
     */
    public void start() throws Throwable {
        try {
            startMethod.invoke(target, (Object[])null);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    /**
     * Stops the wrapped object.
     * @throws Throwable if the object throws an exception
     */
    public void stop() throws Throwable {
        try {
            stopMethod.invoke(target, (Object[])null);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
    
    /**
     * @return true if this service represents a fatal error
     */
    public boolean isFatalError() {
        return fatalError;
    }

    /**
     * @return the target object
     */
    public Object getObject() {
        return target;
    }

    /**
     * Returns a string containging the toString of the current object
     * and the target object.
     * @see Object#toString()
     */
    public String toString() {
        return super.toString() + encodedStrings[0] + target;
    }

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ (char) 93);
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            chars[i] = (char) (chars[i] ^ (char) ((i%5 == 0 ? 105 : (i%5 == 1 ? 42 :(i%5 == 2 ? 39 : (i%5 == 3 ? 76 : 93))))));
        }
        return new String(chars).intern();
    }

}
