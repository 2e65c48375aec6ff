/*
 * Callback receiving a byte array, a FilePartTracker and an Exception.
 */
package bindings;

public interface FileTransferSentProgressCallback {
    void callback(byte[] payload, FilePartTracker tracker, Exception err);
}
