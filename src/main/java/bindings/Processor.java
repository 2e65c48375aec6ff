package bindings;

public interface Processor {
    /**
     * It has no error argument, unlike GroupChatProcessor. The ids and time arrive as longs.
     */
    void process(byte[] message, byte[] senderId, long messageId, long timestamp);
    String string();
}
