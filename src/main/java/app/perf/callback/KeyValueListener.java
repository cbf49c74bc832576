/*
 * Callback interface that receives a type string and its value.
 */
package app.perf.callback;

public interface KeyValueListener {
    void onKeyValue(String type, String value);
}
