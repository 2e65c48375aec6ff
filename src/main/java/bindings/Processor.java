package bindings;

public interface Processor {
    /**
     * It has no error argument, unlike GroupChatProcessor. The ephemeral ID and round arrive as longs.
     */
    void process(byte[] message, byte[] receptionId, long ephemeralId, long roundId);
    String string();
}
