/*
 * Keeps one named registry per class-name key, each holding an ordered list of metadata processor
 * descriptors, and picks the processor for an event type from it. getInstance creates a registry
 * on first request and caches it in a static map. Callers then fill it with add, and getProcessor
 * walks the list to find the first descriptor that accepts the event type. Log and error texts
 * come from a static string table built when the class loads, so the two static blocks must run in
 * their written order.
 */
package com.elronor.events2.metadata;

import com.dalrolia.util.StringUtil;
import com.elronor.events2.event.EventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MetadataProcessorDescriptors
{
    private String name;
    private List descriptors;
    /**
     * Maps each class name passed to getInstance to its registry; only resetDescriptorLists
     * replaces it, and it is never cleared entry by entry.
     */
    private static Map instances;
    private static final Logger logger;

    // XOR key used to decode the string table
    private static final char[] key = { 79, 6, 105, 103, 94 };

    private static final String strings[];

    /**
     * Fills the string table before the next static block runs, because that block's call to
     * resetDescriptorLists logs strings[12].
     */
    static
    {
        String as[] = new String[16];
        as[0] = getString(getChars(""));
        as[1] = getString(getChars(""));
        as[2] = getString(getChars(""));
        as[3] = getString(getChars(""));
        as[4] = getString(getChars(""));
        as[5] = getString(getChars(""));
        as[6] = getString(getChars(""));
        as[7] = getString(getChars(""));
        as[8] = getString(getChars(""));
        as[9] = getString(getChars(""));
        as[10] = getString(getChars(""));
        as[11] = getString(getChars(""));
        as[12] = getString(getChars(""));
        as[13] = getString(getChars(""));
        as[14] = getString(getChars(""));
        as[15] = getString(getChars(""));
        strings = as;
    }

    /**
     * Assigns the logger before calling resetDescriptorLists, which checks logger.isDebugEnabled
     * and would fail on a null logger.
     */
    static
    {
        logger = Logger.getLogger(getString(getChars("")));
        resetDescriptorLists();
    }

    /**
     * Only getInstance calls this, so each name gets at most one registry per map.
     */
    private MetadataProcessorDescriptors(String name)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug(strings[11] + name + "\"");
        }
        this.name = name;
        resetDescriptors();
    }

    /**
     * Rejects a null, empty or blank name with IllegalArgumentException. Otherwise it returns the
     * cached registry, creating and storing one on a first call, so repeated calls with the same
     * name share one descriptor list.
     */
    public static MetadataProcessorDescriptors getInstance(String className)
    {
        if (StringUtil.isNullEmptyOrBlank(className))
        {
            String s = strings[10] + className + ')';
            logger.error(s);
            throw new IllegalArgumentException(s);
        }
        if (logger.isDebugEnabled())
        {
            logger.debug(strings[8] + className + "\"");
        }
        MetadataProcessorDescriptors processorDescriptors = (MetadataProcessorDescriptors) instances.get(className);
        if (processorDescriptors == null)
        {
            processorDescriptors = new MetadataProcessorDescriptors(className);
            instances.put(className, processorDescriptors);
        }
        if (logger.isDebugEnabled())
        {
            logger.debug(strings[9] + processorDescriptors);
        }
        return processorDescriptors;
    }

    /**
     * Swaps in a new empty map, so later getInstance calls build fresh registries; references
     * callers already hold keep their old descriptor lists.
     */
    public static void resetDescriptorLists()
    {
        if (logger.isDebugEnabled())
        {
            logger.debug(strings[12]);
        }
        instances = new HashMap();
    }

    /**
     * A null event type is an error. A null parent event, or no matching descriptor, yields the
     * shared NullMetadataProcessor rather than null, so callers need no null check.
     */
    public MetadataProcessor getProcessor(EventType eventType, MetadataEventContent parentEvent) throws MetadataProcessorException
    {
        if (eventType == null)
        {
            String s = strings[1] + this;
            logger.error(s);
            throw new IllegalArgumentException(s);
        }
        if (parentEvent == null)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(strings[3] + eventType.getName() + strings[0] + this);
            }
            return NullMetadataProcessor.getInstance();
        }
        if (logger.isDebugEnabled())
        {
            logger.debug(strings[2] + eventType.getName() + strings[4] + this);
        }
        // The list keeps insertion order and the loop returns on the first match, so the
        // descriptor added earliest wins when several accept the same type.
        for (Iterator it = descriptors.iterator(); it.hasNext();)
        {
            MetadataProcessorDescriptor descriptor
                    = (MetadataProcessorDescriptor)it.next();
            if (descriptor.isDescriptorFor(eventType))
                return descriptor.getProcessor(parentEvent);
        }

        return NullMetadataProcessor.getInstance();
    }

    public void add(MetadataProcessorDescriptor descriptor)
    {
        if (descriptor == null)
        {
            String s = strings[7] + this;
            logger.error(s);
            throw new IllegalArgumentException(s);
        }
        // Uses contains, so a descriptor that equals one already present is silently skipped
        // rather than added twice.
        if (!descriptors.contains(descriptor))
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(strings[5] + descriptor + strings[6] + this);
            }
            descriptors.add(descriptor);
        }
    }

    public int size()
    {
        return descriptors.size();
    }

    public void clear()
    {
        resetDescriptors();
    }

    public String toString()
    {
        // descriptors can be null here because resetDescriptors logs this object during
        // construction, before the list is first assigned.
        return strings[13] + name + strings[14] + (descriptors == null ? 0 : descriptors.size()) + ')';
    }

    /**
     * Replaces the list instead of clearing it.
     */
    protected void resetDescriptors()
    {
        if (logger.isDebugEnabled())
        {
            logger.debug(strings[15] + this);
        }
        descriptors = new ArrayList();
    }

    /**
     * XORs each char in place with key, cycling through its five entries, and returns the interned
     * result. The caller's array is changed.
     */
    private static String getString(char data[])
    {
        int i = 0;
        for (int l = data.length; l > i; i++)
        {
            data[i] ^= key[i % 5];
        }

        return (new String(data)).intern();
    }

    /**
     * A one-char input is XORed with 0x5e once here before getString applies the key; longer
     * inputs pass through unchanged.
     */
    private static char[] getChars(String s)
    {
        char aC[] = s.toCharArray();
        if(aC.length == 1)
        {
            aC[0] ^= 0x5e;
        }
        return aC;
    }
}
