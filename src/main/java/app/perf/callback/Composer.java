/*
 * Callback interface that builds one string from a key and three values.
 */
package app.perf.callback;

public interface Composer {
    String compose(String key, String value1, String value2, String value3);
}
