// Stand-in for the Go struct Progress of the native half: its exported fields, as the proxy names them.
package go.bindings;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

public class Progress {
    public boolean Completed;
    public long Transmitted;
    public long Total;
    @JsonSerialize(using = ToStringSerializer.class)
    public Exception Err;
}
