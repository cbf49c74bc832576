/*
 * Static logging entry points taking a message alone, with one or three extra values, or nothing.
 */
package app.logging;

public final class Logger {


    public static void logMessage(String msg) {

    }

    public static void logWithValue(String msg, Object value) {
    }

    public static void logWithValues(String msg, Object value1,
                                     Object value2, Object value4) {

    }

    public static void logBlank() {
    }
}
