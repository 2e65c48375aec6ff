// Stand-in for the Go struct GroupReport of the native half: its exported fields, as the proxy names them.
package go.bindings;

public class GroupReport {
    public byte[] Id;
    public String RoundURL;
    public long Status;

    public byte[] marshal() throws Exception {
        return Bindings.json(this);
    }
}
