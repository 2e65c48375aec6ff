/*
 * Tests the Cmix client lifecycle and static Bindings helpers. Covered are: creating and reloading
 * storage, the network follower with health and error callbacks, making and storing reception
 * identities, login, contact JSON handling, log level filtering, and the exceptions thrown for bad
 * input or calls out of order. Each test gets its own temporary folder, but log writer and log
 * level are set through static Bindings calls, so the logging test resets them in finally.
 */
package bindings;

import static bindings.Clients.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientTest {
    @TempDir
    Path dir;

    @Test
    void clientIsCreatedAndLoadedFromStorage() throws Exception {
        // client creates storage and loads it, and load opens the same storage again as a second
        // handle.
        Cmix a = client(dir);
        Cmix b = load(dir);
        // getID differs per loaded handle, while the identity and signature come from storage and
        // match.
        assertNotEquals(a.getID(), b.getID());
        assertArrayEquals(a.makeLegacyReceptionIdentity(), b.makeLegacyReceptionIdentity());
        assertArrayEquals(a.getReceptionRegistrationValidationSignature(), b.getReceptionRegistrationValidationSignature());
    }

    @Test
    void followerMakesTheClientHealthyAndReportsCallbackErrors() throws Exception {
        Cmix c = client(dir);
        List<Boolean> health = new CopyOnWriteArrayList<>();
        List<String> errors = new CopyOnWriteArrayList<>();
        c.addHealthCallback(health::add);
        // addHealthCallback returns an ID. Removing that callback at once means it never runs, so
        // null never reaches health.
        c.removeHealthCallback(c.addHealthCallback(h -> health.add(null)));
        c.registerClientErrorCallback((source, message, trace) -> errors.add(source + ": " + message));
        // The exception thrown by this callback goes to the client error callback with source
        // NetworkHealthCallback. It fires once per health change, so two errors are expected.
        c.addHealthCallback(h -> { throw new IllegalStateException("boom"); });
        c.startNetworkFollower(1000);
        // The status is 1 while the follower runs and 0 after it stops.
        assertEquals(1, c.networkFollowerStatus());
        assertTrue(c.waitForNetwork(5000));
        assertEquals("[\"NetworkFollower\"]", new String(c.getRunningProcesses()));
        JsonNode nodes = JSON.readTree(c.getNodeRegistrationStatus());
        // The assertions expect three nodes in the test NDF, all registered once the network is
        // ready.
        assertEquals(3, nodes.get("NumberOfNodes").asInt());
        assertEquals(3, nodes.get("NumberOfNodesRegistered").asInt());
        c.stopNetworkFollower();
        assertEquals(0, c.networkFollowerStatus());
        assertFalse(c.hasRunningProcessies());
        // Errors arrive asynchronously, so the test polls before comparing. health still records
        // both true and false despite the throwing callback.
        await(() -> errors.size() == 2);
        assertEquals(List.of(true, false), health);
        assertEquals(List.of("NetworkHealthCallback: boom", "NetworkHealthCallback: boom"), errors);
    }

    @Test
    void identitiesAreMadeAndKeptInStorage() throws Exception {
        Cmix c = client(dir);
        byte[] identity = c.makeReceptionIdentity();
        // Each makeReceptionIdentity call returns a new identity.
        assertFalse(Arrays.equals(identity, c.makeReceptionIdentity()));
        Bindings.storeReceptionIdentity("second", identity, c.getID());
        // The identity is stored through one handle and read through a freshly loaded one, which
        // shows it is kept in storage.
        assertArrayEquals(identity, Bindings.loadReceptionIdentity("second", load(dir).getID()));
    }

    @Test
    void loginPutsTheIdentityOnTheNetwork() throws Exception {
        Cmix c = client(dir);
        byte[] identity = c.makeLegacyReceptionIdentity();
        E2e e = Bindings.login(c.getID(), null, identity, Bindings.getDefaultE2EParams());
        // The reception ID is the identity JSON's ID field, decoded from base64 by Jackson.
        assertArrayEquals(JSON.readTree(identity).get("ID").binaryValue(), e.getReceptionID());
        assertArrayEquals(e.getReceptionID(), Bindings.getIDFromContact(e.getContact()));
        JsonNode udb = JSON.readTree(ndf()).get("UDB");
        assertEquals(udb.get("Address").asText(), e.getUdAddressFromNdf());
        // The user discovery address and contact ID come from the NDF's UDB section.
        assertArrayEquals(udb.get("ID").binaryValue(), Bindings.getIDFromContact(e.getUdContactFromNdf()));
        // partitionSize of 0 matches firstPartitionSize and of 3 matches secondPartitionSize;
        // other indexes are not checked here.
        assertEquals(e.firstPartitionSize(), e.partitionSize(0));
        assertEquals(e.secondPartitionSize(), e.partitionSize(3));
        // An ephemeral login with the same identity yields a different E2e handle.
        assertNotEquals(e.getID(), Bindings.loginEphemeral(c.getID(), null, identity, Bindings.getDefaultE2EParams()).getID());
    }

    @Test
    void contactsCarryIdKeyAndFacts() throws Exception {
        byte[] contact = "{\"ID\":\"AQI=\",\"DhPubKey\":\"AwQ=\",\"Facts\":[]}".getBytes();
        // A hand-built contact JSON yields the ID and DhPubKey bytes shown.
        assertArrayEquals(new byte[] {1, 2}, Bindings.getIDFromContact(contact));
        assertArrayEquals(new byte[] {3, 4}, Bindings.getPubkeyFromContact(contact));
        byte[] named = Bindings.setFactsOnContact(contact, "[{\"Fact\":\"alice\",\"Type\":0}]".getBytes());
        // Facts set on a contact read back as the same JSON text.
        assertEquals("[{\"Fact\":\"alice\",\"Type\":0}]", new String(Bindings.getFactsFromContact(named)));
        assertThrows(Exception.class, () -> Bindings.getIDFromContact("{\"ID\":".getBytes()));
        // Facts must be a JSON array, so an object is refused.
        assertThrows(Exception.class, () -> Bindings.setFactsOnContact(contact, "{}".getBytes()));
    }

    @Test
    void logLinesAtOrAboveTheLevelReachTheWriter() throws Exception {
        List<String> lines = new CopyOnWriteArrayList<>();
        Bindings.registerLogWriter(lines::add);
        try {
            // At level 1, INFO lines reach the writer in the form "INFO: client <id>: network
            // follower started".
            Bindings.logLevel(1);
            Cmix c = client(dir);
            c.startNetworkFollower(1000);
            assertTrue(lines.contains("INFO: client " + c.getID() + ": network follower started"), lines.toString());
            // Raising the level to 2 filters out the INFO line for stopping, and level 6 is out of
            // range and throws.
            Bindings.logLevel(2);
            c.stopNetworkFollower();
            assertFalse(lines.stream().anyMatch(l -> l.contains("network follower stopped")));
            assertThrows(Exception.class, () -> Bindings.logLevel(6));
        } finally {
            // Level and writer are process-wide, so they are restored even if an assertion fails.
            Bindings.logLevel(1);
            Bindings.registerLogWriter(null);
        }
    }

    @Test
    void clientErrorsAreExceptions() throws Exception {
        Cmix c = client(dir);
        String ndf = ndf();
        // dir already holds storage from client(dir), so creating there again fails.
        assertThrows(Exception.class, () -> Bindings.newCmix(ndf, dir.toString(), PASSWORD, "regCode"));
        assertThrows(Exception.class, () -> Bindings.newCmix("not json", dir.resolve("x").toString(), PASSWORD, ""));
        assertThrows(Exception.class, () -> Bindings.loadCmix(dir.toString(), "wrong".getBytes(), Bindings.getDefaultCMixParams()));
        assertThrows(Exception.class, () -> Bindings.loadCmix(dir.resolve("none").toString(), PASSWORD, Bindings.getDefaultCMixParams()));
        assertThrows(Exception.class, () -> Bindings.loadCmix(dir.toString(), PASSWORD, "{".getBytes()));
        // Node status and stopNetworkFollower both throw before the follower has started, and a
        // second start throws too.
        assertThrows(Exception.class, c::getNodeRegistrationStatus);
        assertThrows(Exception.class, c::stopNetworkFollower);
        c.startNetworkFollower(1000);
        assertThrows(Exception.class, () -> c.startNetworkFollower(1000));
        assertThrows(Exception.class, () -> Bindings.loadReceptionIdentity("unknown", c.getID()));
        byte[] identity = c.makeLegacyReceptionIdentity();
        byte[] params = Bindings.getDefaultE2EParams();
        E2e e = Bindings.login(c.getID(), null, identity, params);
        // An E2e handle ID is not accepted where a Cmix ID is expected.
        assertThrows(Exception.class, () -> Bindings.login(e.getID(), null, identity, params));
        assertThrows(Exception.class, () -> Bindings.login(c.getID(), null, "{}".getBytes(), params));
        assertThrows(Exception.class, () -> Bindings.login(c.getID(), null, identity, "[".getBytes()));
    }
}
