/*
 * Covers three features. First, broadcast channels built from a JSON definition that holds an RSA
 * public key. Second, a dummy traffic manager switched on and off. Third, single-use requests
 * routed to listeners by tag. Channel and dummy traffic tests use clients that are never started.
 * The single-use test needs two logged-in online clients, and it polls callback lists with
 * Clients.await.
 */
package bindings;

import static bindings.Clients.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BroadcastTest {
    @TempDir
    Path dir;

    static String payload(byte[] json) throws Exception {
        return new String(JSON.readTree(json).get("Payload").binaryValue());
    }

    @Test
    void broadcastsReachEveryClientOnTheChannel() throws Exception {
        // The public half of a 1024-bit RSA pair goes into the channel definition, and the private
        // half signs asymmetric broadcasts.
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        KeyPair key = rsa.generateKeyPair();
        // Jackson writes the byte arrays for Salt and PubKey as base64 strings.
        byte[] def = JSON.writeValueAsBytes(Map.of("Name", "news", "Description", "d", "Salt", new byte[] {1}, "PubKey", key.getPublic().getEncoded()));
        long client = client(dir.resolve("a")).getID();
        Channel mine = Bindings.newBroadcastChannel(client, def);
        Channel theirs = Bindings.newBroadcastChannel(client(dir.resolve("b")).getID(), def);
        // Two clients built from the same definition get the same ReceptionID, so both are on one
        // channel.
        assertEquals(JSON.readTree(mine.get()).get("ReceptionID"), JSON.readTree(theirs.get()).get("ReceptionID"));
        List<byte[]> symmetric = new CopyOnWriteArrayList<>(), asymmetric = new CopyOnWriteArrayList<>();
        List<byte[]> own = new CopyOnWriteArrayList<>();
        // Listen type 0 receives symmetric broadcasts and type 1 receives asymmetric ones, while
        // type 2 is rejected below.
        theirs.listen((json, err) -> symmetric.add(json), 0);
        theirs.listen((json, err) -> asymmetric.add(json), 1);
        mine.listen((json, err) -> own.add(json), 0);
        mine.broadcast("hello".getBytes());
        mine.broadcastAsymmetric(key.getPrivate().getEncoded(), "signed".getBytes());
        // Only the asymmetric list is awaited, and symmetric.get(0) is read afterwards without its
        // own wait.
        await(() -> asymmetric.size() == 1);
        assertEquals("hello", payload(symmetric.get(0)));
        assertEquals("signed", payload(asymmetric.get(0)));
        assertThrows(Exception.class, () -> mine.listen((json, err) -> {}, 2));
        // A payload one byte over maxPayloadSize is refused.
        assertThrows(Exception.class, () -> mine.broadcast(new byte[(int) mine.maxPayloadSize() + 1]));
        // A private key from a freshly generated pair does not match the channel's PubKey, so
        // signing with it fails.
        assertThrows(Exception.class, () -> mine.broadcastAsymmetric(rsa.generateKeyPair().getPrivate().getEncoded(), new byte[1]));
        // A definition with only a Name is rejected.
        assertThrows(Exception.class, () -> Bindings.newBroadcastChannel(client, "{\"Name\":\"news\"}".getBytes()));
        // After theirs stops, mine still hears its own broadcasts, and own reaches two (hello and
        // after). symmetric stays at one.
        theirs.stop();
        mine.broadcast("after".getBytes());
        await(() -> own.size() == 2);
        assertEquals(1, symmetric.size());
    }

    @Test
    void dummyTrafficRunsWhileOn() throws Exception {
        Cmix c = client(dir);
        List<String> grpc = new CopyOnWriteArrayList<>();
        Bindings.enableGrpcLogs(grpc::add);
        // A zero second or third argument is rejected, as the last two assertions show.
        DummyTraffic d = Bindings.newDummyTrafficManager(c.getID(), 3, 10, 5);
        d.setStatus(true);
        // The test waits until the gRPC log shows more than one line ending in " under dummy".
        await(() -> grpc.stream().filter(l -> l.endsWith(" under dummy")).count() > 1);
        assertTrue(d.getStatus());
        // The client's follower was never started, so DummyTraffic is the only running process.
        assertEquals("[\"DummyTraffic\"]", new String(c.getRunningProcesses()));
        d.setStatus(false);
        Bindings.enableGrpcLogs(null);
        assertFalse(c.hasRunningProcessies());
        // A directly constructed manager reports status false until setStatus(true) is called.
        assertFalse(new DummyTraffic(c.getID(), 1, 10, 0).getStatus());
        assertThrows(Exception.class, () -> Bindings.newDummyTrafficManager(c.getID(), 0, 10, 0));
        assertThrows(Exception.class, () -> Bindings.newDummyTrafficManager(c.getID(), 1, 0, 0));
    }

    @Test
    void singleUseRequestsReachTheListenerOfTheirTag() throws Exception {
        E2e alice = login(online(dir.resolve("a")), null), bob = login(online(dir.resolve("b")), null);
        List<String> requests = new CopyOnWriteArrayList<>(), responses = new CopyOnWriteArrayList<>();
        // Bob listens only for tag "ask", and each request JSON he gets is stored as a string.
        Stopper stopper = Bindings.listen(bob.getID(), "ask", (json, err) -> requests.add(new String(json)));
        SingleUseResponse response = (json, err) -> responses.add(err == null ? new String(json) : err.getMessage());
        byte[] params = Bindings.getDefaultSingleUseParams();
        Bindings.transmitSingleUse(alice.getID(), bob.getContact(), "question", "ask".getBytes(), params, response);
        // The second transmit uses a tag nobody listens for, so its response is an error ending
        // with "tag other".
        Bindings.transmitSingleUse(alice.getID(), bob.getContact(), "question", "other".getBytes(), params, response);
        await(() -> responses.size() == 2);
        assertEquals("question", payload(requests.get(0).getBytes()));
        // The request JSON carries the sender's contact in Partner.
        assertArrayEquals(alice.getContact(), JSON.readTree(requests.get(0)).get("Partner").binaryValue());
        assertTrue(responses.stream().anyMatch(r -> r.contains("RoundsList")));
        assertTrue(responses.stream().anyMatch(r -> r.endsWith("tag other")));
        // After stop, a third transmit on "ask" still produces a response, but requests stays at
        // one.
        stopper.stop();
        Bindings.transmitSingleUse(alice.getID(), bob.getContact(), "again", "ask".getBytes(), params, response);
        await(() -> responses.size() == 3);
        assertEquals(1, requests.size());
        // Params that are not valid JSON make transmitSingleUse throw at once.
        assertThrows(Exception.class, () -> Bindings.transmitSingleUse(alice.getID(), bob.getContact(), "", "ask".getBytes(), "{".getBytes(), response));
    }
}
