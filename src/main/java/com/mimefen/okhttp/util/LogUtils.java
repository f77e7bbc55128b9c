package com.mimefen.okhttp.util;

/**
 * Logging is disabled; both methods do nothing.
 */
public class LogUtils {

    /**
     * Both bodies are empty, so any tag or message, null included, is accepted and nothing is
     * written.
     */
    public static void logInfo(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }

}
