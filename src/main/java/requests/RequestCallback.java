/*
 * Callback interface whose single method receives a long value.
 */
package requests;

public interface RequestCallback {
    void request(long value);
}
