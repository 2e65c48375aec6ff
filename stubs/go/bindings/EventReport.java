// Stand-in for the Go struct EventReport of the native half: its exported fields, as the proxy names them.
package go.bindings;

public class EventReport {
    public long Priority;
    public String Category;
    public String EventType;
    public String Details;
}
