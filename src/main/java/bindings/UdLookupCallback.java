/*
 * Receives a looked-up contact as bytes, or an exception on failure.
 */
package bindings;

public interface UdLookupCallback {
    public void callback(byte[] contactBytes, Exception err);
}
