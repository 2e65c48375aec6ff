package bindings;

public interface ReceiveFileCallback {
    /**
     * The payload is the received file's report, as bytes. The err comes in the same call.
     */
    void callback(byte[] payload, Exception err);
}
