// Stand-in for the Go struct ChannelDef of the native half: its exported fields, as the proxy names them.
package go.bindings;

public class ChannelDef {
    public String Name;
    public String Description;
    public byte[] Salt;
    public byte[] PubKey;
}
