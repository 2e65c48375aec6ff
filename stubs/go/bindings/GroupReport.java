// Stand-in for the Go struct GroupReport of the native half: its exported fields, as the proxy names them.
package go.bindings;

import java.util.List;

public class GroupReport {
    public byte[] Id;
    public String RoundURL;
    public long Status;
    /** The rounds the send went in. */
    public List<Long> RoundsList;

    public byte[] marshal() throws Exception {
        return Bindings.json(this);
    }
}
