/*
 * Two clients, Alice and Bob, run in one process. Each gets storage in a fresh temporary folder,
 * joins the network and logs in. Bob registers a listener first. Then Alice sends a channel
 * request, Bob confirms it, and Alice sends one message. The main thread blocks on latches, which
 * callbacks running on other threads count down, so each step waits for the one before it.
 */
import bindings.AuthCallbacks;
import bindings.Bindings;
import bindings.Cmix;
import bindings.E2e;
import bindings.Listener;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/** Two clients in one JVM: Alice asks Bob for a channel, Bob confirms, Alice sends, Bob hears. */
public class Example {
    static final String NDF = "{\"Nodes\": [{\"ID\": \"AQ==\"}]}";

    /** Counts down on a request or a confirmation. */
    static class Auth implements AuthCallbacks {
        /**
         * The latch has a count of one, so whichever of request or confirm arrives first releases
         * await, and any later countDown has no effect; reset never counts down.
         */
        final CountDownLatch event = new CountDownLatch(1);
        public void confirm(byte[] contact, byte[] receptionId, long sessionId, long roundId) { event.countDown(); }
        public void request(byte[] contact, byte[] receptionId, long sessionId, long roundId) { event.countDown(); }
        public void reset(byte[] contact, byte[] receptionId, long sessionId, long roundId) {}
    }

    /**
     * The client's name serves as the temporary folder prefix and, as bytes, as the storage
     * password for both newCmix and loadCmix. Login uses the legacy reception identity.
     */
    static E2e online(String name, AuthCallbacks auth) throws Exception {
        String dir = Files.createTempDirectory(name).toString();
        Bindings.newCmix(NDF, dir, name.getBytes(), "");
        Cmix client = Bindings.loadCmix(dir, name.getBytes(), Bindings.getDefaultCMixParams());
        client.startNetworkFollower(5000);
        client.waitForNetwork(5000);
        return Bindings.login(client.getID(), auth, client.makeLegacyReceptionIdentity(), Bindings.getDefaultE2EParams());
    }

    public static void main(String[] args) throws Exception {
        Auth aliceAuth = new Auth();
        Auth bobAuth = new Auth();
        E2e alice = online("alice", aliceAuth);
        E2e bob = online("bob", bobAuth);
        CountDownLatch heard = new CountDownLatch(1);
        // The listener is registered before any request or send, so it is in place when Alice's
        // type 1 message arrives.
        bob.registerListener(alice.getReceptionID(), 1, new Listener() {
            public void hear(byte[] message) {
                try {
                    // The heard message is JSON, and Jackson's binaryValue decodes the Payload
                    // field's base64 text back to the sent bytes.
                    byte[] payload = new ObjectMapper().readTree(message).get("Payload").binaryValue();
                    System.out.println("Bob heard: " + new String(payload));
                } catch (Exception e) {
                    // hear declares no checked exceptions, so parse failures are rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
                heard.countDown();
            }

            public String name() {
                return "example";
            }
        });
        alice.request(bob.getContact(), alice.getContact());
        // Bob must have received the request before confirm, so the main thread waits for Bob's
        // auth event first.
        bobAuth.event.await();
        bob.confirm(alice.getReceptionID());
        aliceAuth.event.await();
        // Message type 1 matches the type Bob's listener was registered for.
        alice.sendE2E(1, bob.getReceptionID(), "Hello, Bob!".getBytes(), Bindings.getDefaultE2EParams());
        heard.await();
    }
}
