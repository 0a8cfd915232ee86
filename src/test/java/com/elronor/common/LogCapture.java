package com.elronor.common;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/** Keeps the events that a logger (and the loggers below it) logs and that pass the given test, until detached. */
public final class LogCapture extends AppenderSkeleton {

    public final BlockingQueue<LoggingEvent> events = new LinkedBlockingQueue<LoggingEvent>();

    private final Logger logger;

    private final Predicate<LoggingEvent> keep;

    public LogCapture(Logger logger, Predicate<LoggingEvent> keep) {
        this.logger = logger;
        this.keep = keep;
        logger.addAppender(this);
    }

    /** The throwable logged with the event, or null. */
    public static Throwable thrown(LoggingEvent event) {
        return event == null || event.getThrowableInformation() == null ? null : event.getThrowableInformation().getThrowable();
    }

    /** The throwable of the next kept event, waiting up to the given seconds for it; null if none came. */
    public Throwable nextThrown(long seconds) throws InterruptedException {
        return thrown(events.poll(seconds, TimeUnit.SECONDS));
    }

    public void detach() {
        logger.removeAppender(this);
    }

    protected void append(LoggingEvent event) {
        if (keep.test(event))
            events.add(event);
    }

    public void close() {
    }

    public boolean requiresLayout() {
        return false;
    }
}
