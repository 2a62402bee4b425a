// Stand-in for DFC's DfLogger: delegates to java.util.logging under the source's class name.
package com.documentum.fc.common;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class DfLogger {

    private DfLogger() {
    }

    public static void debug(Object source, String message, String[] params, Throwable t) {
        log(source, Level.FINE, message, t);
    }

    public static void info(Object source, String message, String[] params, Throwable t) {
        log(source, Level.INFO, message, t);
    }

    public static void warn(Object source, String message, String[] params, Throwable t) {
        log(source, Level.WARNING, message, t);
    }

    public static void error(Object source, String message, String[] params, Throwable t) {
        log(source, Level.SEVERE, message, t);
    }

    public static boolean isDebugEnabled(Object source) {
        return logger(source).isLoggable(Level.FINE);
    }

    /**
     * The params argument is dropped, so the message is logged as given; DFC's DfLogger
     * substitutes params into the message.
     */
    private static void log(Object source, Level level, String message, Throwable t) {
        logger(source).log(level, message, t);
    }

    private static Logger logger(Object source) {
        Class<?> type = source instanceof Class ? (Class<?>) source : source.getClass();
        return Logger.getLogger(type.getName());
    }
}
