// Stand-in for the Go package behind the proxies (the native half, not part of this project):
// its package-level functions, as statics called by go.Seq for bindings.Bindings' natives.
package go.bindings;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class Bindings {
    static final ObjectMapper JSON = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private Bindings() {}

    public static void _init() {}
}
