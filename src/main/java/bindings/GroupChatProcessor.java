package bindings;

public interface GroupChatProcessor {
    /**
     * Gets the decrypted message beside the one that arrived; the ephemeral ID and round are longs.
     */
    void process(byte[] decryptedMessage, byte[] message, byte[] receptionId, long ephemeralId, long roundId, Exception err);
    String string();
}
