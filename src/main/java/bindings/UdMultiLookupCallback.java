/*
 * Receives found contacts as JSON, the failed IDs, and any exception.
 */
package bindings;

public interface UdMultiLookupCallback {
    public void callback(byte[] contactListJSON, byte[] failedIDs, Exception err);
}
