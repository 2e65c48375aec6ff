// Stand-in for the Go struct BackupReport of the native half: its exported fields, as the proxy names them.
package go.bindings;

public class BackupReport {
    public String Params;
}
