// Stand-in for the Go struct BroadcastMessage of the native half: its exported fields, as the proxy names them.
package go.bindings;

public class BroadcastMessage {
    public byte[] Payload;

    public byte[] marshal() throws Exception {
        return Bindings.json(this);
    }
}
