// Stand-in for the Go struct BackupReport of the native half: its exported fields, as the proxy names them.
package go.bindings;

import java.util.List;

public class BackupReport {
    /** The partner IDs restored. */
    public List<byte[]> RestoredContacts;
    public String Params;
}
