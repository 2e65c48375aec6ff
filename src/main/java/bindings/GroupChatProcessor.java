package bindings;

public interface GroupChatProcessor {
    /**
     * The messageId is a long here, not the byte array that GroupChatMessage holds.
     */
    void process(byte[] groupId, byte[] senderId, byte[] payload, long messageId, long timestamp, Exception err);
    String string();
}
