package com.elronor.events2.metadata;

import com.dalrolia.util.StringUtil;
import com.elronor.events2.event.EventType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;

/** A <code>MetadataProcessorDescriptor</code> provides a link between
 * an {@link EventType} and an object that implements the
 * {@link MetadataProcessor} interface.  These objects are primarily 
 * used for configuration purposes.
 * <p>NOTE:  This class <u>is</u> thread-safe</p>
 */
public class MetadataProcessorDescriptor {
    private EventType eventType;

    private Class processorClass;

    private Constructor constructor;

    private static char[] toCharArrayXor(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            int index = 0;
            char[] target = chars;
            target[index] = (char) (target[index] ^ '=');
        }

        return chars;
    }

    private static String decode(char[] decodeKey) {
        {
            int length = decodeKey.length;
            char[] result = decodeKey;
            for (int i = 0; i < length; ++i) {
                char ch = result[i];
                int key = 0;

                switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 61;
                }
                result[i] = (char) (ch ^ key);
            }
            return new String(result).intern();
        }
    }

    private static final Logger logger = Logger.getLogger(decode(toCharArrayXor("")));

    private static String[] messages = new String[] {
            decode(toCharArrayXor("")),decode(toCharArrayXor("")),
            decode(toCharArrayXor("")),
            decode(toCharArrayXor("")),decode(toCharArrayXor("")),
            decode(toCharArrayXor("")),decode(toCharArrayXor("")),
            decode(toCharArrayXor("")), decode(toCharArrayXor("")),
            decode(toCharArrayXor("")),
            decode(toCharArrayXor("")),decode(toCharArrayXor("")), decode(toCharArrayXor("")),
            decode(toCharArrayXor("")) };

    /** Constructor.
     * 
     * @param eventType the <code>EventType</code> of the events this
     * descriptor applies to
     * @param processorClass the <code>Class</code> of the processor for
     * the <code>EventType</code>
     * @throws IllegalArgumentException if eventType or processorClass are null
     * @throws MetadataProcessorException if processorClass is not a
     * <code>MetadataProcessor</code> or lacks a constructor taking a
     * <code>MetadataEventContent</code>
     */
    public MetadataProcessorDescriptor(EventType eventType,
            Class processorClass) throws MetadataProcessorException {
        String requestedSignature = new StringBuffer().append(
                messages[7]).append(eventType).append(messages[10]).append(
                processorClass).append(')').toString();

        if(eventType == null || processorClass == null) {
            String message = requestedSignature;
            logger.error(message);
            throw new IllegalArgumentException(message);
        }
        this.eventType = eventType;
        this.processorClass = processorClass;

        if(!(MetadataProcessor.class.isAssignableFrom(processorClass))) {
            String message = new StringBuffer().append(requestedSignature)
                    .append(messages[9]).toString();
            logger.error(message);
            throw new MetadataProcessorException(message);
        }
        try {
            this.constructor = processorClass
                    .getConstructor(new Class[] { MetadataEventContent.class });
        } catch(Exception e) {
            String message = new StringBuffer().append(requestedSignature)
                    .append(messages[11]).toString();
            logger.error(message, e);
            throw new MetadataProcessorException(message, e);
        }

        if(logger.isDebugEnabled())
            logger.debug(new StringBuffer().append(messages[8]).append(
                    eventType.getName()).append(messages[6]).append(
                    processorClass.getName()).toString());
    }

    /** Gets an instance of a <code>MetadataProcessorDescriptor</code>
     * using the passed parameters.
     * 
     * @param eventTypeStr a <code>String</code> specifying an event type
     * as would appear in an XML configuration
     * @param processorClassStr a <code>String</code> specifying a fully
     * qualified class name, suitable for use with <code>Class.forName()</code>
     * @return <code>MetadatProcessorDescriptor</code>
     */
    public static MetadataProcessorDescriptor getInstance(String eventTypeStr,
            String processorClassStr) throws MetadataProcessorException {
        String requestedSignature = new StringBuffer().append(
                messages[2]).append(eventTypeStr).append(messages[4]).append(
                processorClassStr).append(')').toString();

        if(StringUtil.isNullEmptyOrBlank(eventTypeStr)
                || StringUtil.isNullEmptyOrBlank(processorClassStr)) {
            String message = requestedSignature;
            logger.error(message);
            throw new IllegalArgumentException(message);
        }
        EventType eventType = EventType.getType(eventTypeStr);
        if(eventType == null) {
            String message = new StringBuffer().append(requestedSignature)
                    .append(messages[5]).toString();
            logger.error(message);
            throw new MetadataProcessorException(message);
        }
        Class<?> processorClass = null;
        try {
            processorClass = Class.forName(processorClassStr);
        } catch(ClassNotFoundException e) {
            String message = new StringBuffer().append(requestedSignature)
                    .append(messages[3]).toString();
            logger.error(message);
            throw new MetadataProcessorException(message);
        }

        return new MetadataProcessorDescriptor(eventType, processorClass);
    }

    /** Checks this <code>MetadataProcessorDescriptor</code> to see
     * if it is suitable for use with a specified <code>EventType</code>.
     * 
     * @param eventType the <code>EventType</code> in check
     * @return <code>true</code> iff this <code>MetadataProcessorDescriptor</code>
     * may be used to process events of the specified <code>EventType</code>
     * or <code>false</code> otherwise
     */
    public boolean isDescriptorFor(EventType eventType) {
        if(eventType == null)
            return false;
        return eventType.isOneOf(this.eventType);
    }

    /** Gets a new metadata processor instance.
     * @return A new instance of the <code>MetadataProcessor</code> object
     * described by this object.
     * @throws MetadataProcessorException if a new instance of the processor
     * defined by this descriptor could not be instantiated.
     */
    public MetadataProcessor getProcessor(MetadataEventContent metadata)
            throws MetadataProcessorException {
        if(logger.isDebugEnabled()) {
            logger.debug(new StringBuffer().append(messages[13]).append(
                    this.toString()).toString());
        }
        try {
            return (MetadataProcessor) this.constructor
                    .newInstance(new Object[] { metadata });
        } catch(InvocationTargetException e) {
            Throwable cause = e.getCause();
            if(cause instanceof MetadataProcessorException) {
                throw (MetadataProcessorException) cause;
            }
            String message = new StringBuffer().append(messages[12]).append(
                    eventType).append(messages[10]).append(processorClass)
                    .append(')').toString();
            logger.error(message, cause);
            throw new MetadataProcessorException(message, cause);
        } catch(Exception e) {
            String message = new StringBuffer().append(messages[12]).append(
                    eventType).append(messages[10]).append(processorClass)
                    .append(')').toString();
            logger.error(message, e);
            throw new MetadataProcessorException(message, e);
        }
    }

    /** Checks this object for equality with another.
     * 
     * @param obj the <code>Object</code> to check against
     * @return <code>true</code> iff obj is an <code>MetadataProcessorDescriptor</code>
     * and is non-null and the two <code>MetadataProcesorDescriptor</code>s
     * are classified with the same <code>EventType</code> and provide
     * the same processor <code>Class</code>
     */
    public boolean equals(Object obj) {
        if(obj == null || !(obj.getClass().equals(getClass()))) {
            return false;
        }
        if(this == obj)
            return true;
        else {
            MetadataProcessorDescriptor mpd = (MetadataProcessorDescriptor) obj;

            return eventType.equals(mpd.eventType)
                    && processorClass.equals(mpd.processorClass);
        }
    }

    public int hashCode() {
        return eventType.hashCode() + processorClass.hashCode();
    }

    public String toString() {
        return new StringBuffer().append(messages[1]).append(
                eventType.getName()).append(messages[0]).append(
                processorClass.getName()).append(')').toString();
    }
}
