// Stand-in for the Go struct E2ESendReport of the native half: its exported fields, as the proxy names them.
package go.bindings;

import java.util.List;

public class E2ESendReport {
    public String RoundURL;
    public byte[] MessageID;
    public long Timestamp;
    public byte[] KeyResidue;
    /** The rounds the send went in. */
    public List<Long> RoundsList;

    public byte[] marshal() throws Exception {
        return Bindings.json(this);
    }
}
