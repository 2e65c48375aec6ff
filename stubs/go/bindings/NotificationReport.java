// Stand-in for the Go struct NotificationReport of the native half: its exported fields, as the proxy names them.
package go.bindings;

public class NotificationReport {
    public boolean ForMe;
    public String Type;
    public byte[] Source;
}
