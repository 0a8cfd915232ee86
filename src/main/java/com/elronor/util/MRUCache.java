package com.elronor.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *  The MRUCache is a fairly straightforward cache, backed by a
 * {@linkplain java.util.Map Map}, that discards old items and maintains a
 * specific maximum number of items in the cache.  A capacity MAY be
 * specified, which defaults to 10.  The capacity sets the number of
 * items that may be stored in the cache, adding more than capacity items
 * will cause the oldest entries to be forgotten.  As items are
 * stored or retrieved they are moved to the top of the Most Recently Used
 * list thus being forgotten later than they would otherwise be had they not
 * been accessed.
 */
public class MRUCache<K, V> {
    private String keyClassName = null;

    private String valueClassName = null;

    private LinkedList<K> keys;
    private int capacity;
    private Map<K, V> cache;

    public final static int DEFAULT_MAX_SIZE = 10;
    static private final Logger log;

    private static String[] strings = new String[] {
            xorDecode(toXorChars("")), // 0
            xorDecode(toXorChars("")), // 1
            xorDecode(toXorChars("")), // 2
            xorDecode(toXorChars("")), // 3
            xorDecode(toXorChars("")), // 4
            xorDecode(toXorChars("")), // 5
            xorDecode(toXorChars("")), // 6
            xorDecode(toXorChars("")), // 7
            xorDecode(toXorChars("")), // 8
            xorDecode(toXorChars("")), // 9
            xorDecode(toXorChars("")), // 10
            xorDecode(toXorChars("")), // 11
            xorDecode(toXorChars("")), // 12
            xorDecode(toXorChars("")), // 13
    };

    static {
        log = Logger.getLogger(xorDecode(toXorChars("")));
    }

    /**
     * Class constructor to create the default size cache.
     * 
     * @see #MRUCache(int)
     */
    public MRUCache() {
        this(DEFAULT_MAX_SIZE);
    }

    /**
     * Class constructor to create a customized size cache.
     * 
     * @param maxSize
     *            the maximum number of elements the cache may hold.
     */
    public MRUCache(int maxSize) {
        capacity = maxSize;
        reset();
        if (log.isDebugEnabled()) {
            log.debug(strings[6] + describe() + strings[5] + sizeInfo());
        }
    }

    /**
     *  Determines whether the cache is empty.
     * @return true if the cache is empty; otherwise, false.
     */
    public boolean isEmpty() {
        return cache.isEmpty();
    }

    /**
     *  Determines whether the cache contains the specified key.
     * @param key
     *            the key to locate in the cache.
     * @return <code>true</code> if <code>key</code> is located in the
     *         cache; otherwise, false.
     * @throws NullPointerException
     *             if <code>key</code> is <code>null</code>.
     */
    public boolean containsKey(K key) {
        if (key == null) {
            throw new NullPointerException(strings[3]);
        }

        if (keyClassName == null) {
            keyClassName = key.getClass().getName();
        }

        return cache.containsKey(key);
    }

    /**
     *  Determines whether the cache contains a specific value.
     * @param value
     *            the specific value to search for in the cache.
     * @return <code>true</code> if the cache contains <code>value</code>;
     *         otherwise, false.
     * @throws NullPointerException
     *             if <code>value</code> is <code>null</code>.
     */
    public boolean containsValue(V value) {
        if (value == null) {
            throw new NullPointerException(strings[9]);
        }

        if (valueClassName == null) {
            valueClassName = value.getClass().getName();
        }

        return cache.containsValue(value);
    }

    /**
     *  Retrieves the item matching the key provided
     * @param key
     *            the key to retrieve an element from.
     * @return the value associated with <code>key</code> if <code>key</code>
     *         is contained, else <code>null</code>.
     * @throws NullPointerException
     *             if <code>key</code> is <code>null</code>.
     */
    public V get(K key) {
        if (key == null) {
            throw new NullPointerException(strings[3]);
        }

        if (keyClassName == null) {
            keyClassName = key.getClass().getName();
        }

        if (!cache.containsKey(key)) {
            return null;
        }

        synchronized (this) {
            keys.remove(key);
            keys.addFirst(key);
        }
        return cache.get(key);
    }

    /**
     *  Adds an entry to the cache.  If the cache is already at capacity
     * remove the least-recently-used entry from the cache.  If the key is
     * already contained replace the previous value.
     * @param key
     *            the key to associate with value.
     * @param value
     *            the value to associate with the key.
     * @return if the obj is replacing an existing key/obj, the old obj is
     *         returned. otherwise null is returned.
     * @throws NullPointerException
     *             if <code>key</code> is <code>null</code>.
     * @throws NullPointerException
     *             if <code>value</code> is <code>null</code>.
     */
    public V put(K key, V value) {
        if (key == null) {
            throw new NullPointerException(strings[3]);
        }
        if (value == null) {
            throw new NullPointerException(strings[9]);
        }

        if (keyClassName == null) {
            keyClassName = key.getClass().getName();
        }
        if (valueClassName == null) {
            valueClassName = value.getClass().getName();
        }

        V t;
        String oper = strings[7];
        synchronized (this) {
            if (cache.containsKey(key)) {
                oper = strings[8];
                keys.remove(key);
            } else if (keys.size() >= capacity) {
                K k = keys.removeLast();
                cache.remove(k);
                if (log.isDebugEnabled()) {
                    log.debug(strings[10] + describe()
                            + strings[4] + k + strings[1]
                            + sizeInfo());
                }
            }

            keys.addFirst(key);
            t = cache.put(key, value);
        }
        if (log.isDebugEnabled()) {
            log.debug(oper + ' ' + describe()
                    + strings[4] + key + strings[1]
                    + sizeInfo());
        }
        return t;
    }

    /**
     *  Removes the element matching the key provided.
     * @param key
     *            The value to remove from the cache.
     * @return a reference to the value if found, otherwise <code>null</code>.
     * @throws NullPointerException
     *             if <code>key</code> is <code>null</code>.
     */
    public V remove(K key) {
        if (key == null) {
            throw new NullPointerException(strings[3]);
        }

        if (keyClassName == null) {
            keyClassName = key.getClass().getName();
        }

        V t = null;
        synchronized (this) {
            keys.remove(key);
            t = cache.remove(key);
        }
        if (log.isDebugEnabled()) {
            log.debug((t == null ? strings[0] : "")
                    + strings[2] + describe() + strings[4] + key + strings[1]
                    + sizeInfo());
        }
        return t;
    }

    /**
     *  Retrieves the number of elements this cache currently is holding.
     * @return the current number of elements.
     */
    public int size() {
        return keys.size();
    }

    /**
     *  Retrieves the maximum size this cache can hold.
     * @return the maximum size.
     */
    public int maxSize() {
        return capacity;
    }

    /**
     *  Empties and clears the current contents of this cache.
     */
    public void clear() {
        reset();
        if (log.isDebugEnabled()) {
            log.debug(strings[11] + describe() + strings[5] + sizeInfo());
        }
    }

    /**
     * Returns a human readable description of the current state of the cache.
     * @return a description of the cache.
     */
    @Override
    public String toString() {
        return describe() + strings[5] + sizeInfo();
    }

    // Returns a string describing the types of elements the cache is caching
    private String describe() {
        return strings[13] + (keyClassName == null ? "" : keyClassName) + strings[1]
                + (valueClassName == null ? "" : valueClassName) + "";
    }

    // Returns a string with the current and the maximum size
    private String sizeInfo() {
        return strings[12] + size() + '/' + maxSize();
    }

    // Resets all the internal variables to their empty state.
    private synchronized void reset() {
        keys = new LinkedList<K>();
        cache = new HashMap<K, V>();
    }

    // Helpers that decode the obfuscated string constants of the class.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'K';
        }
        return chars;
    }

    private static String xorDecode(char[] xored) {
        for (int i = 0, l = xored.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 75;
                    break;
            }
            xored[i] ^= key;
        }
        return new String(xored).intern();
    }

}
