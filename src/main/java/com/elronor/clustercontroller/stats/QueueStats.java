package com.elronor.clustercontroller.stats;

import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class QueueStats {
    private static final Logger logger;
    private ArrayList samples;
    private ArrayList timestamps;
    private static final int DEFAULT_CAPACITY = 15;
    private int processedCount = 0;
    private int capacity;
    public static final int PERSECOND = 1;
    public static final int PERMINUTE = 60;
    public static final int PERHOUR = 3600;
    private static String logPrefix;

    static {
        logger = Logger.getLogger(QueueStats.class);
        String[] msg = new String[1];
        msg[0] = decodeChars(stringToChars(""));
        logPrefix = msg[0];
    }

    public QueueStats() {
        this.initialize(15);
    }

    public QueueStats(int capacity) {
        this.initialize(capacity);
    }

    private void initialize(int capacity) {
        this.capacity = capacity;
        this.samples = new ArrayList(capacity);
        this.timestamps = new ArrayList(capacity);
    }

    public synchronized int size() {
        return this.samples.size();
    }

    public int put(int value) {
        Date date = new Date();
        ArrayList arrayList = this.samples;
        synchronized (arrayList) {
            if (this.samples.size() == this.capacity) {
                this.samples.remove(0);
            }
            if (value < 0) {
                value = 0;
            }
            this.samples.add(new Integer(value));
            if (this.timestamps.size() == this.capacity) {
                this.timestamps.remove(0);
            }
            this.timestamps.add(new Long(date.getTime()));
        }
        ++this.processedCount;
        return this.samples.size();
    }

    public int getAverage() {
        return this.getAverage(60);
    }

    public int getAverage(int period) {
        int result = 0;
        if (period <= 0) {
            logger.error(logPrefix + period);
            return result;
        }
        ArrayList arrayList = this.samples;
        synchronized (arrayList) {
            int size = this.samples.size();
            int first = 0;
            int end = size;
            int i;
            // skip leading and trailing zero samples
            for (i = 0; i < size; ++i) {
                if ((Integer) this.samples.get(i) <= 0) continue;
                first = i;
                break;
            }
            for (i = size - 1; i > first; --i) {
                if ((Integer) this.samples.get(i) <= 0) continue;
                end = i + 1;
                break;
            }
            int count = 0;
            for (i = first; i < end; ++i) {
                result += ((Integer) this.samples.get(i)).intValue();
                ++count;
            }
            if (count > 0) {
                long firstTime = (Long) this.timestamps.get(first);
                long lastTime = (Long) this.timestamps.get(end - 1);
                long seconds = (lastTime - firstTime) / 1000L;
                result /= count;
                if (seconds > 0L && seconds <= Integer.MAX_VALUE) {
                    result = result / (int)seconds * period;
                }
            }
        }
        return result;
    }

    public int getCountProcessed() {
        return this.processedCount;
    }

    // XOR-decodes an encoded string constant
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 90);
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            char c = chars[i];
            char key = '\u0000';
            switch (i % 5) {
                case 0: {
                    key = '\u0041';
                    break;
                }
                case 1: {
                    key = '\u0072';
                    break;
                }
                case 2: {
                    key = '\u003a';
                    break;
                }
                case 3: {
                    key = '\u0070';
                    break;
                }
                default: {
                    key = 'Z';
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }
}
