// Stand-in for the Go struct ReceivedFile of the native half: its exported fields, as the proxy names them.
package go.bindings;

public class ReceivedFile {
    public byte[] TransferID;
    public byte[] SenderID;
    public byte[] Preview;
    public String Name;
    public String Type;
    public long Size;
}
