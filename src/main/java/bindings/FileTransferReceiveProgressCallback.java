/*
 * Callback receiving a byte array, a FilePartTracker and an Exception.
 */
package bindings;

public interface FileTransferReceiveProgressCallback {
    void callback(byte[] payload, FilePartTracker tracker, Exception err);
}
