// Stand-in for the Go Cmix client of the native half: its storage file, network follower, health
// and reception identities.
package go.bindings;

import bindings.ClientError;
import bindings.MessageDeliveryCallback;
import bindings.NetworkHealthCallback;
import bindings.TrackServicesCallback;
import com.fasterxml.jackson.databind.JsonNode;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class Cmix {
    static final String FILE = "client.json";

    /** What the client keeps in its storage file. */
    public static final class Store {
        public String NDF;
        public byte[] Salt;
        public byte[] PasswordHash;
        public String RegCode;
        public Bindings.Identity Identity;
        public Map<String, Bindings.Identity> Identities = new HashMap<>();
        /** Confirmed partners' contacts, by the reception ID (base64) of the identity that has them. */
        public Map<String, List<Bindings.Contact>> Partners = new HashMap<>();
        /** By reception ID (base64): the username registered with user discovery. */
        public Map<String, String> Usernames = new HashMap<>();
        /** By reception ID (base64): the password of the identity's backup. */
        public Map<String, String> BackupPasswords = new HashMap<>();
        /** By reception ID (base64): the JSON last added to the identity's backup. */
        public Map<String, String> BackupJson = new HashMap<>();
    }

    long id;
    Path file;
    Store store;
    JsonNode ndf;
    Bindings.CMixParams params;
    volatile long status;
    volatile boolean healthy;
    volatile boolean followerRan;
    volatile boolean registered;
    final Map<Long, NetworkHealthCallback> healthCallbacks = new ConcurrentHashMap<>();
    final AtomicLong healthIds = new AtomicLong();
    final List<ClientError> errorCallbacks = new CopyOnWriteArrayList<>();
    final Set<String> processes = ConcurrentHashMap.newKeySet();
    final List<E2e> e2es = new CopyOnWriteArrayList<>();
    final List<TrackServicesCallback> serviceTrackers = new CopyOnWriteArrayList<>();

    /** Writes a new client's storage: s with the NDF, the password's salted hash and the regCode. */
    static void create(String ndfJSON, String storageDir, byte[] password, String regCode, Store s) throws Exception {
        Bindings.JSON.readTree(ndfJSON);
        Path file = Path.of(storageDir, FILE);
        if (Files.exists(file)) {
            throw new Exception("a client already exists in " + storageDir);
        }
        Files.createDirectories(file.getParent());
        s.NDF = ndfJSON;
        s.Salt = Bindings.generateSecret(16);
        s.PasswordHash = hash(s.Salt, password);
        s.RegCode = regCode;
        Bindings.JSON.writeValue(file.toFile(), s);
        Bindings.log(1, "new client in " + storageDir);
    }

    static Cmix load(String storageDir, byte[] password, byte[] cMixParams) throws Exception {
        Path file = Path.of(storageDir, FILE);
        if (!Files.exists(file)) {
            throw new Exception("no client in " + storageDir);
        }
        Cmix c = new Cmix();
        c.params = Bindings.JSON.readValue(cMixParams, Bindings.CMixParams.class);
        c.store = Bindings.JSON.readValue(file.toFile(), Store.class);
        if (!MessageDigest.isEqual(c.store.PasswordHash, hash(c.store.Salt, password))) {
            throw new Exception("wrong password for the client in " + storageDir);
        }
        c.file = file;
        c.ndf = Bindings.JSON.readTree(c.store.NDF);
        c.id = Bindings.register(c);
        Bindings.log(1, "client " + c.id + " loaded from " + storageDir);
        return c;
    }

    static byte[] hash(byte[]... parts) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        for (byte[] p : parts) {
            sha.update(p);
        }
        return sha.digest();
    }

    synchronized void save() {
        try {
            Bindings.JSON.writeValue(file.toFile(), store);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs a callback of the client's; what it throws goes to every registered ClientError. */
    void callback(String source, Runnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            Bindings.log(3, source + ": " + t);
            for (ClientError e : errorCallbacks) {
                e.report(source, String.valueOf(t.getMessage()), trace.toString());
            }
        }
    }

    public long getID() {
        return id;
    }

    public void startNetworkFollower(long timeoutMS) throws Exception {
        synchronized (this) {
            if (status != 0) {
                throw new Exception("the network follower is already running");
            }
            status = 1;
            followerRan = true;
        }
        processes.add("NetworkFollower");
        Bindings.log(1, "client " + id + ": network follower started");
        // The timeoutMS argument is ignored in this stub. Health also turns true after a fixed
        // NodeRegistrationMS delay instead of following the network.
        Network.THREAD.schedule(() -> {
            if (status == 1) {
                registered = true;
                health(true);
            }
        }, params.NodeRegistrationMS, TimeUnit.MILLISECONDS);
    }

    public void stopNetworkFollower() throws Exception {
        synchronized (this) {
            if (status != 1) {
                throw new Exception("the network follower is not running");
            }
            status = 0;
        }
        processes.remove("NetworkFollower");
        Bindings.log(1, "client " + id + ": network follower stopped");
        Network.THREAD.execute(() -> health(false));
    }

    private void health(boolean now) {
        if (healthy != now) {
            healthy = now;
            Bindings.log(1, "client " + id + ": network " + (now ? "healthy" : "unhealthy"));
            healthCallbacks.values().forEach(cb -> callback("NetworkHealthCallback", () -> cb.callback(now)));
        }
    }

    public long networkFollowerStatus() {
        return status;
    }

    public boolean isHealthy() {
        return healthy;
    }

    public boolean waitForNetwork(long timeoutMS) {
        return Bindings.await(() -> healthy, timeoutMS);
    }

    public long addHealthCallback(NetworkHealthCallback cb) {
        long id = healthIds.incrementAndGet();
        healthCallbacks.put(id, cb);
        return id;
    }

    public void removeHealthCallback(long funcID) {
        healthCallbacks.remove(funcID);
    }

    public boolean hasRunningProcessies() {
        return !processes.isEmpty();
    }

    public byte[] getRunningProcesses() throws Exception {
        return Bindings.json(new TreeSet<>(processes));
    }

    public byte[] getNodeRegistrationStatus() throws Exception {
        if (!followerRan) {
            throw new Exception("the network follower has never run");
        }
        int nodes = ndf.path("Nodes").size();
        // Nodes count as all registered or none here, not registered one by one as in the real
        // client.
        return Bindings.json(Map.of("NumberOfNodesRegistered", registered ? nodes : 0, "NumberOfNodes", nodes));
    }

    public byte[] getReceptionRegistrationValidationSignature() throws Exception {
        // A plain SHA-256 of the reception ID and registration code here, not a signature issued
        // at registration.
        return hash(store.Identity.ID, String.valueOf(store.RegCode).getBytes());
    }

    public void registerClientErrorCallback(ClientError cb) {
        errorCallbacks.add(cb);
    }

    public byte[] makeReceptionIdentity() throws Exception {
        return Bindings.json(Bindings.newIdentity());
    }

    public byte[] makeLegacyReceptionIdentity() throws Exception {
        return Bindings.json(store.Identity);
    }

    public void trackServices(TrackServicesCallback cb) {
        serviceTrackers.add(cb);
        servicesChanged(List.of(cb));
    }

    void servicesChanged(List<TrackServicesCallback> trackers) {
        List<Map<String, Object>> identities = new ArrayList<>();
        for (E2e e : e2es) {
            List<Map<String, Object>> services = new ArrayList<>();
            e.services.forEach((tag, p) -> services.add(Map.of("Tag", tag, "Metadata", p.string().getBytes())));
            identities.add(Map.of("Id", e.identity.ID, "Services", services));
        }
        for (TrackServicesCallback cb : trackers) {
            callback("TrackServicesCallback", () -> cb.callback(Bindings.json(identities), null));
        }
    }

    public void waitForRoundResult(byte[] roundList, MessageDeliveryCallback mdc, long timeoutMS) throws Exception {
        JsonNode list = Bindings.JSON.readTree(roundList);
        list = list.isObject() ? list.path("RoundsList") : list;
        if (!list.isArray()) {
            throw new Exception("not a list of rounds");
        }
        List<Long> rounds = new ArrayList<>();
        list.forEach(r -> rounds.add(r.asLong()));
        Bindings.async(() -> {
            // Results come only from rounds this process has carried and are reported as
            // "delivered" or "unknown", instead of being looked up on the network.
            Bindings.await(() -> Network.CARRIED.containsAll(rounds), timeoutMS);
            Map<Long, String> results = new TreeMap<>();
            rounds.forEach(r -> results.put(r, Network.CARRIED.contains(r) ? "delivered" : "unknown"));
            boolean delivered = !results.containsValue("unknown");
            callback("MessageDeliveryCallback", () -> mdc.eventCallback(delivered, !delivered, Bindings.json(results)));
        });
    }

    public Connection connect(long e2eID, byte[] recipientContact, byte[] e2eParams) throws Exception {
        return Connection.open(new Connection(), Bindings.find(e2eID, E2e.class), recipientContact, e2eParams);
    }

    public AuthenticatedConnection connectWithAuthentication(long e2eID, byte[] recipientContact, byte[] e2eParams) throws Exception {
        AuthenticatedConnection c = Connection.open(new AuthenticatedConnection(), Bindings.find(e2eID, E2e.class),
            recipientContact, e2eParams);
        // Authentication here is just a direct comparison of the partner's public key, with no
        // authentication exchange over the connection.
        c.authenticated = Arrays.equals(Network.find(c.partner.ID).identity.DHKeyPublic, c.partner.DhPubKey);
        return c;
    }
}
