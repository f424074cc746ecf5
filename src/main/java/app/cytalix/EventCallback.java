/*
 * Callback that receives an event type, its result, and a value string.
 */
package app.cytalix;

public interface EventCallback {
    void onEvent(String eventType, String eventResult, String valueStr);
}
