// Stand-in for the Go struct GroupSendReport of the native half: its exported fields, as the proxy names them.
package go.bindings;

import java.util.List;

public class GroupSendReport {
    public String RoundURL;
    public long Timestamp;
    public byte[] MessageID;
    /** The rounds the send went in. */
    public List<Long> RoundsList;

    public byte[] marshal() throws Exception {
        return Bindings.json(this);
    }
}
