// Stand-in for the Go struct FileSend of the native half: its exported fields, as the proxy names them.
package go.bindings;

public class FileSend {
    public String Name;
    public String Type;
    public byte[] Preview;
    public byte[] Contents;
}
