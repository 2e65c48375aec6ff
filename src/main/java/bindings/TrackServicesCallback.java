/*
 * Receives marshalled service tracking data as bytes, or an exception.
 */
package bindings;

public interface TrackServicesCallback {
    public void callback(byte[] marshalData, Exception err);
}
