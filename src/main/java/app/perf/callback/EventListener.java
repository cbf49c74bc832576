/*
 * Callback interface that receives a severity level, an event name and a message.
 */
package app.perf.callback;

public interface EventListener {
    void onEvent(int severity, String event, String message);
}
