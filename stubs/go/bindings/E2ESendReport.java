// Stand-in for the Go struct E2ESendReport of the native half: its exported fields, as the proxy names them.
package go.bindings;

public class E2ESendReport {
    public String RoundURL;
    public byte[] MessageID;
    public long Timestamp;
    public byte[] KeyResidue;

    public byte[] marshal() throws Exception {
        return Bindings.JSON.writeValueAsBytes(this);
    }
}
