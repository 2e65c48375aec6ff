package bindings;

public interface ReceiveFileCallback {
    /**
     * The fileName arrives as bytes, not a String. The err comes in the same call.
     */
    void callback(byte[] fileName, Exception err);
}
