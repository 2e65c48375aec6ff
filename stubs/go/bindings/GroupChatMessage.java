// Stand-in for the Go struct GroupChatMessage of the native half: its exported fields, as the proxy names them.
package go.bindings;

public class GroupChatMessage {
    public byte[] GroupId;
    public byte[] SenderId;
    public byte[] MessageId;
    public byte[] Payload;
    public long Timestamp;
}
