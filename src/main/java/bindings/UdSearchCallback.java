/*
 * Receives a search's contact list as JSON bytes, or an exception.
 */
package bindings;

public interface UdSearchCallback {
    public void callback(byte[] contactListJSON, Exception err);
}
