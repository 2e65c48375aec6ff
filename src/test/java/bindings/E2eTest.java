/*
 * Tests end-to-end features between logged-in clients: the steps of an authenticated channel and
 * how it persists, auth and send failures, message routing by type and sender, services and their
 * tracking, round result callbacks, and direct connections. Most tests build linked pairs through
 * Clients.partners and poll callback lists with await, because messages and auth events arrive
 * asynchronously.
 */
package bindings;

import static bindings.Clients.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class E2eTest {
    /**
     * A contact JSON with only an ID, used where a reachable partner is needed but none exists.
     */
    static final byte[] NOBODY = "{\"ID\":\"AAAA\"}".getBytes();
    @TempDir
    Path dir;
    /**
     * The E2E params are fetched once per test instance and shared by that test's sends.
     */
    byte[] params = Bindings.getDefaultE2EParams();

    @Test
    void authenticatedChannelIsRequestedConfirmedAndKept() throws Exception {
        Auth aliceAuth = new Auth(), bobAuth = new Auth(), forBob = new Auth();
        E2e alice = login(online(dir.resolve("a")), aliceAuth);
        E2e bob = login(online(dir.resolve("b")), bobAuth);
        byte[] a = alice.getReceptionID(), b = bob.getReceptionID();
        alice.request(bob.getContact(), alice.getContact());
        await(() -> bobAuth.events.contains("request"));
        // Bob keeps the received request, and it returns Alice's contact.
        assertArrayEquals(alice.getContact(), bob.getReceivedRequest(a));
        // Calling every received request again runs Bob's callback a second time, which gives two
        // "request" events.
        bob.callAllReceivedRequests();
        assertEquals(List.of("request", "request"), bobAuth.events);
        bob.confirm(a);
        await(() -> aliceAuth.events.contains("confirm"));
        assertTrue(alice.hasAuthenticatedChannel(b) && bob.hasAuthenticatedChannel(a));
        assertEquals(JSON.writeValueAsString(List.of(b)), new String(alice.getAllPartnerIDs()));
        // forBob records only auth events about Bob from here on.
        alice.addPartnerCallback(b, forBob);
        bob.reset(a);
        bob.replayConfirm(a);
        // A reset followed by replayConfirm reaches forBob as reset then confirm.
        await(() -> forBob.events.size() == 2);
        assertEquals(List.of("reset", "confirm"), forBob.events);
        assertTrue(alice.verifyOwnership(bob.getContact(), bob.getContact(), alice.getID()));
        // Ownership is verified only when the received and verified contacts match.
        assertFalse(alice.verifyOwnership(bob.getContact(), alice.getContact(), alice.getID()));
        // Reloading Bob's storage from dir/b keeps the channel with Alice.
        assertTrue(login(load(dir.resolve("b")), null).hasAuthenticatedChannel(a));
    }

    @Test
    void authAndSendErrorsAreExceptions() throws Exception {
        E2e[] p = partners(dir);
        E2e carol = login(client(dir.resolve("c")), null);
        byte[] b = p[1].getReceptionID(), c = carol.getReceptionID();
        assertThrows(Exception.class, () -> p[0].request(NOBODY, p[0].getContact()));
        // Confirming or deleting a request that never arrived from Carol throws.
        assertThrows(Exception.class, () -> p[0].confirm(c));
        assertThrows(Exception.class, () -> p[0].deleteRequest(c));
        carol.request(p[0].getContact(), carol.getContact());
        // Carol deletes her own sent request, so p[0] has no channel with her and the send below
        // fails.
        carol.deleteRequest(p[0].getReceptionID());
        assertThrows(Exception.class, () -> p[0].sendE2E(1, c, new byte[1], params));
        // A payload eight times payloadSize is refused.
        assertThrows(Exception.class, () -> p[0].sendE2E(1, b, new byte[(int) p[0].payloadSize() * 8], params));
        assertThrows(Exception.class, () -> p[0].sendE2E(1, b, new byte[1], "{".getBytes()));
    }

    @Test
    void e2eMessagesReachTheListenersOfTheirTypeAndSender() throws Exception {
        E2e[] p = partners(dir);
        Heard heard = new Heard(), other = new Heard();
        p[1].registerListener(p[0].getReceptionID(), 2, heard);
        // This listener waits for type 3, so it never hears the type 2 message sent below.
        p[1].registerListener(new byte[0], 3, other);
        List<String> grpc = new CopyOnWriteArrayList<>();
        // gRPC logs are collected only around the send, so the captured lines belong to it.
        Bindings.enableGrpcLogs(grpc::add);
        Bindings.setDashboardURL("https://dashboard.test");
        JsonNode report = JSON.readTree(p[0].sendE2E(2, p[1].getReceptionID(), "hi".getBytes(), params));
        Bindings.enableGrpcLogs(null);
        long round = report.get("RoundsList").get(0).asLong();
        // RoundURL is the dashboard URL plus "/rounds/" plus the first round of RoundsList.
        assertEquals("https://dashboard.test/rounds/" + round, report.get("RoundURL").asText());
        assertTrue(grpc.stream().anyMatch(l -> l.startsWith("round " + round + ":")), grpc.toString());
        await(() -> heard.got.size() == 1);
        JsonNode m = JSON.readTree(heard.got.get(0));
        assertEquals("hi", new String(m.get("Payload").binaryValue()));
        assertArrayEquals(p[0].getReceptionID(), m.get("Sender").binaryValue());
        // The received message reports the same round as the send report.
        assertEquals(round, m.get("RoundId").asLong());
        assertTrue(other.got.isEmpty());
    }

    @Test
    void servicesSeeMessagesAndAreTracked() throws Exception {
        Cmix bob = online(dir.resolve("b"));
        E2e[] p = partners(online(dir.resolve("a")), bob);
        List<String> tracked = new CopyOnWriteArrayList<>();
        // Each tracking report is stored as text, and index 1 is read below without its own wait.
        bob.trackServices((json, err) -> tracked.add(new String(json)));
        Heard service = new Heard();
        p[1].addService("e2e", service);
        p[0].sendE2E(1, p[1].getReceptionID(), "to the service".getBytes(), params);
        await(() -> service.got.size() == 1);
        assertEquals("to the service", new String(service.got.get(0)));
        // Each report is a JSON array of identities, each with an Id and a Services list whose
        // entries have a Tag.
        JsonNode identity = JSON.readTree(tracked.get(1)).get(0);
        assertArrayEquals(p[1].getReceptionID(), identity.get("Id").binaryValue());
        assertEquals("e2e", identity.get("Services").get(0).get("Tag").asText());
        p[1].removeService("e2e");
        // Removing a service that is already gone throws.
        assertThrows(Exception.class, () -> p[1].removeService("e2e"));
    }

    @Test
    void roundResultsTellDeliveredOrTimedOut() throws Exception {
        Cmix alice = online(dir.resolve("a"));
        E2e[] p = partners(alice, online(dir.resolve("b")));
        byte[] report = p[0].sendE2E(1, p[1].getReceptionID(), new byte[1], params);
        List<String> results = new CopyOnWriteArrayList<>();
        alice.waitForRoundResult(report, (delivered, timedOut, r) -> results.add(delivered + " " + timedOut), 5000);
        // Round 999999999 gets only 50 ms, so this callback reports false and true.
        alice.waitForRoundResult("[999999999]".getBytes(), (delivered, timedOut, r) -> results.add(delivered + " " + timedOut), 50);
        await(() -> results.size() == 2);
        // The two callbacks may arrive in either order, so they are compared as a set.
        assertEquals(Set.of("true false", "false true"), Set.copyOf(results));
        // Malformed round JSON throws before any callback, so passing null is never reached.
        assertThrows(Exception.class, () -> alice.waitForRoundResult("{".getBytes(), null, 10));
    }

    @Test
    void connectionsCarryMessagesBothWays() throws Exception {
        Cmix alice = online(dir.resolve("a"));
        E2e a = login(alice, null), b = login(online(dir.resolve("b")), null);
        // A connection needs no partners() setup, only Bob's contact.
        Connection c = alice.connect(a.getID(), b.getContact(), params);
        Heard atA = new Heard(), atB = new Heard();
        b.registerListener(a.getReceptionID(), 1, atB);
        // Type 1 matches the sends in both directions.
        c.registerListener(1, atA);
        c.sendE2E(1, "ping".getBytes());
        b.sendE2E(1, a.getReceptionID(), "pong".getBytes(), params);
        await(() -> atA.got.size() == 1 && atB.got.size() == 1);
        assertEquals("ping", new String(JSON.readTree(atB.got.get(0)).get("Payload").binaryValue()));
        assertArrayEquals(b.getReceptionID(), c.getPartner());
        c.close();
        // Once closed, the connection refuses sends and new listeners.
        assertThrows(Exception.class, () -> c.sendE2E(1, new byte[1]));
        assertThrows(Exception.class, () -> c.registerListener(1, atA));
        a.registerListener(b.getReceptionID(), 1, atB);
        b.sendE2E(1, a.getReceptionID(), "late".getBytes(), params);
        await(() -> atB.got.size() == 2);
        // Alice's own listener gets the late message, while the closed connection's listener stays
        // at one.
        assertEquals(1, atA.got.size());
        assertTrue(alice.connectWithAuthentication(a.getID(), b.getContact(), params).isAuthenticated());
        assertThrows(Exception.class, () -> alice.connect(a.getID(), NOBODY, params));
    }
}
