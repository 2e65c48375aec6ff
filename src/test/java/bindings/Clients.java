/*
 * Helpers shared by all tests. Clients go through a fixed chain: create storage, load, start the
 * follower and wait for the network, then log in with the legacy identity. partners links two
 * logged-in clients with a request and a confirmation. The recorder classes put callback data into
 * thread-safe lists, which the test thread polls through await because callbacks arrive on other
 * threads.
 */
package bindings;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Sets up clients for the tests: storage in a temporary folder, the test NDF. */
final class Clients {
    /**
     * One Jackson mapper serves every test, and the byte arrays it reads and writes are base64
     * strings.
     */
    static final ObjectMapper JSON = new ObjectMapper();
    /**
     * The same storage password is used for every client these helpers create and load.
     */
    static final byte[] PASSWORD = "password".getBytes();

    /** Records the auth callbacks' names. */
    static final class Auth implements AuthCallbacks {
        final List<String> events = new CopyOnWriteArrayList<>();
        public void confirm(byte[] contact, byte[] receptionId, long sessionId, long roundId) { events.add("confirm"); }
        public void request(byte[] contact, byte[] receptionId, long sessionId, long roundId) { events.add("request"); }
        public void reset(byte[] contact, byte[] receptionId, long sessionId, long roundId) { events.add("reset"); }
    }

    /** Records what a listener hears or a processor sees. */
    static final class Heard implements Listener, Processor, GroupChatProcessor {
        /**
         * Both process overloads record into the same list, and the group variant records the
         * decrypted bytes.
         */
        final List<byte[]> got = new CopyOnWriteArrayList<>();
        public void hear(byte[] message) { got.add(message); }
        public void process(byte[] message, byte[] receptionId, long ephemeralId, long roundId) { got.add(message); }
        public void process(byte[] decrypted, byte[] message, byte[] receptionId, long ephemeralId, long roundId, Exception err) { got.add(decrypted); }
        public String name() { return "heard"; }
        public String string() { return "heard"; }
    }

    static String ndf() throws Exception {
        // The NDF is read from the test resource ndf.json.
        return LibraryTest.resource("ndf.json");
    }

    static Cmix client(Path dir) throws Exception {
        // newCmix writes new storage and load then opens it. Calling this twice on one folder
        // throws, as ClientTest shows.
        Bindings.newCmix(ndf(), dir.toString(), PASSWORD, "regCode");
        return load(dir);
    }

    static Cmix load(Path dir) throws Exception {
        return Bindings.loadCmix(dir.toString(), PASSWORD, Bindings.getDefaultCMixParams());
    }

    static Cmix online(Path dir) throws Exception {
        Cmix c = client(dir);
        c.startNetworkFollower(1000);
        c.waitForNetwork(5000);
        return c;
    }

    static E2e login(Cmix c, AuthCallbacks callbacks) throws Exception {
        return Bindings.login(c.getID(), callbacks, c.makeLegacyReceptionIdentity(), Bindings.getDefaultE2EParams());
    }

    static E2e[] partners(Path dir) throws Exception {
        return partners(online(dir.resolve("a")), online(dir.resolve("b")));
    }

    /** Logs both in, a requests, b confirms. */
    static E2e[] partners(Cmix a, Cmix b) throws Exception {
        // Both logins share one recorder, so "request" shows that b got a's request and "confirm"
        // shows that a got b's confirmation.
        Auth auth = new Auth();
        E2e[] e = {login(a, auth), login(b, auth)};
        e[0].request(e[1].getContact(), e[0].getContact());
        await(() -> auth.events.contains("request"));
        e[1].confirm(e[0].getReceptionID());
        await(() -> auth.events.contains("confirm"));
        return e;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // await polls every 10 ms, up to 500 times (about 5 seconds), then checks once more, so a
        // condition that turns true at the end still passes.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
