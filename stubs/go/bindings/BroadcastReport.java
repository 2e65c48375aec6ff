// Stand-in for the Go struct BroadcastReport of the native half: its exported fields, as the proxy names them.
package go.bindings;

public class BroadcastReport {
    public String RoundURL;

    public byte[] marshal() throws Exception {
        return Bindings.json(this);
    }
}
