package com.elronor.clustercontroller.stats;

import java.util.Calendar;
import java.util.HashMap;

public class TimeQueue {
    private final int MINUTES_PER_HOUR = 60;
    private final int MINUTES_PER_DAY = 1440;
    private HashMap<Integer, Integer> countsByMinute;
    private Calendar calendar;
    private int currentMinute;
    private int pendingCount = 0;
    private int archivedTotal = 0;
    private static String threadName;

    public TimeQueue() {
        this.countsByMinute = new HashMap<Integer, Integer>(MINUTES_PER_DAY);
        int minute = 0;
        while (minute < MINUTES_PER_DAY) {
            this.countsByMinute.put(minute, 0);
            ++minute;
        }
        this.calendar = Calendar.getInstance();
        this.currentMinute = this.calendar.get(Calendar.HOUR_OF_DAY) * MINUTES_PER_HOUR + this.calendar.get(Calendar.MINUTE);
        Ticker ticker = new Ticker(this);
        ticker.setName(threadName);
        ticker.start();
    }

    // On a new minute of the day, stores the pending count and clears the slot being reused
    private synchronized void rollMinute(long timeMillis) {
        this.calendar.setTimeInMillis(timeMillis);
        int minute = this.calendar.get(Calendar.HOUR_OF_DAY) * MINUTES_PER_HOUR + this.calendar.get(Calendar.MINUTE);
        if (minute != this.currentMinute) {
            this.archivedTotal += this.countsByMinute.get(minute);
            this.countsByMinute.put(minute, 0);
            this.countsByMinute.put(this.currentMinute, this.pendingCount);
            this.pendingCount = 0;
            this.currentMinute = minute;
        }
    }

    public synchronized int getPerMinute() {
        int previousMinute = this.currentMinute - 1;
        if (previousMinute < 0) {
            previousMinute = 1439;
        }
        return this.countsByMinute.get(previousMinute);
    }

    public synchronized int getPerHour() {
        int total = 0;
        int offset = 0;
        while (offset < MINUTES_PER_HOUR) {
            int minute = this.currentMinute - offset;
            if (minute < 0) {
                minute += MINUTES_PER_DAY;
            }
            total += this.countsByMinute.get(minute).intValue();
            ++offset;
        }
        return total;
    }

    public synchronized int getPerDay() {
        int total = 0;
        int minute = 0;
        while (minute < MINUTES_PER_DAY) {
            total += this.countsByMinute.get(minute).intValue();
            ++minute;
        }
        return total;
    }

    public synchronized int getTotal() {
        return this.getPerDay() + this.archivedTotal + this.pendingCount;
    }

    public synchronized void increment() {
        ++this.pendingCount;
    }

    public synchronized void bump(int amount) {
        this.pendingCount += amount;
    }

    // XOR-decodes an encoded string constant
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 125);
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
                    key = '\u007d';
                    break;
                }
                case 1: {
                    key = '\u0075';
                    break;
                }
                case 2: {
                    key = '\u0012';
                    break;
                }
                case 3: {
                    key = 'l';
                    break;
                }
                default: {
                    key = '}';
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }

    static {
        String[] msg = new String[1];
        msg[0] = decodeChars(stringToChars(""));
        threadName = msg[0];
    }

    private class Ticker
    extends Thread {
        TimeQueue owner;

        private Ticker(TimeQueue timeQueue) {
            this.owner = timeQueue;
        }

        @Override
        public void run() {
            while (true) {
                this.owner.rollMinute(System.currentTimeMillis());
                try {
                    Thread.sleep(30000L);
                }
                catch (InterruptedException interruptedException) {
                }
            }
        }
    }

}
