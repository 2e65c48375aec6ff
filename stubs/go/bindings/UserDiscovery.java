// Stand-in for the Go UserDiscovery manager of the native half, and for the user discovery
// servers it talks to: each keeps the contacts registered with it, keyed by the server's contact ID.
package go.bindings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserDiscovery {
    /** Registered contacts by ID (base64), by server. */
    private static final Map<String, Map<String, Bindings.Contact>> SERVERS = new ConcurrentHashMap<>();

    static Map<String, Bindings.Contact> server(byte[] udContact) throws Exception {
        return SERVERS.computeIfAbsent(Bindings.b64(Bindings.contact(udContact).ID), k -> new ConcurrentHashMap<>());
    }
}
