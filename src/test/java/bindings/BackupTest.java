/*
 * Tests encrypted backup and user discovery against two linked partners. The backup test gathers
 * every encrypted blob the backup emits and restores the newest one into new folders. It checks
 * that parameters, contacts and identity survive. It then checks that stopping, resuming, a wrong
 * password and a tampered blob behave as expected. The discovery test registers Alice, runs four
 * asynchronous lookups from Bob, and then checks the inputs Bob's registration must reject.
 */
package bindings;

import static bindings.Clients.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackupTest {
    @TempDir
    Path dir;

    @Test
    void backupFollowsChangesAndRestoresTheIdentity() throws Exception {
        E2e[] p = partners(dir);
        List<byte[]> blobs = new CopyOnWriteArrayList<>();
        // blobs is a thread-safe list because the backup callback may run off the test thread. The
        // same client ID is passed as both ID arguments.
        Backup backup = Bindings.initializeBackup(p[0].getID(), p[0].getID(), "secret", blobs::add);
        backup.addJson("{\"theme\":\"dark\"}");
        // Two blobs are expected once addJson returns, so index 1 is the latest and must carry the
        // added JSON.
        assertEquals(2, blobs.size());
        // Restoring needs the backup password "secret" plus a storage password for the new folder
        // r, and it returns a JSON report.
        JsonNode report = JSON.readTree(Bindings.newCmixFromBackup(ndf(), dir.resolve("r").toString(), "secret", PASSWORD, blobs.get(1)));
        assertEquals("{\"theme\":\"dark\"}", report.get("Params").asText());
        // p[1] appears as a restored contact because partners() set up a channel between the two
        // before the backup was taken.
        assertArrayEquals(p[1].getReceptionID(), report.get("RestoredContacts").get(0).binaryValue());
        Cmix restored = load(dir.resolve("r"));
        // The restored client rebuilds p[0]'s identity, so its legacy identity ID equals p[0]'s
        // reception ID.
        assertArrayEquals(p[0].getReceptionID(), JSON.readTree(restored.makeLegacyReceptionIdentity()).get("ID").binaryValue());
        backup.stopBackup();
        assertFalse(backup.isBackupRunning());
        // A second stopBackup throws, so stopping is not idempotent.
        assertThrows(Exception.class, backup::stopBackup);
        // partners(dir) stored p[0] under dir/a, so this reloads that same client. Resuming there
        // emits a third blob, read below as index 2.
        E2e reloaded = login(load(dir.resolve("a")), null);
        assertTrue(Bindings.resumeBackup(reloaded.getID(), reloaded.getID(), blobs::add).isBackupRunning());
        report = JSON.readTree(Bindings.newCmixFromBackup(ndf(), dir.resolve("s").toString(), "secret", PASSWORD, blobs.get(2)));
        assertEquals("{\"theme\":\"dark\"}", report.get("Params").asText());
        // p[1] never initialized a backup, so there is nothing to resume.
        assertThrows(Exception.class, () -> Bindings.resumeBackup(p[1].getID(), p[1].getID(), blobs::add));
        assertThrows(Exception.class, () -> Bindings.newCmixFromBackup(ndf(), dir.resolve("w").toString(), "wrong", PASSWORD, blobs.get(1)));
        // Flipping one bit at byte 40 of the stored blob must make decryption fail. This mutates
        // blobs.get(1) in place, so it comes after every use of that blob.
        blobs.get(1)[40] ^= 1;
        assertThrows(Exception.class, () -> Bindings.newCmixFromBackup(ndf(), dir.resolve("d").toString(), "secret", PASSWORD, blobs.get(1)));
    }

    @Test
    void userDiscoveryRegistersAndFindsContacts() throws Exception {
        Cmix alice = online(dir.resolve("a")), bob = online(dir.resolve("b"));
        E2e a = login(alice, null), b = login(bob, null);
        byte[] ud = a.getUdContactFromNdf(), cert = a.getUdCertFromNdf(), params = Bindings.getDefaultSingleUseParams();
        // A status of 1 lets registration proceed, while the same call with a status of 0 throws
        // further down.
        UdNetworkStatus running = () -> 1;
        String address = a.getUdAddressFromNdf();
        Bindings.newOrLoadUd(a.getID(), running, "alice", alice.getReceptionRegistrationValidationSignature(), cert, ud, address);
        assertTrue(Bindings.isRegisteredWithUD(a.getID()));
        // Rebuilding the manager from backup works for the registered Alice, but for Bob, who
        // never registered, it throws.
        Bindings.newUdManagerFromBackup(a.getID(), running, cert, ud, address);
        List<String> found = new CopyOnWriteArrayList<>();
        // Each of the four asynchronous callbacks appends one string, and the assertions below
        // read the entries by call order.
        Bindings.lookupUD(b.getID(), a.getReceptionID(), (contact, err) -> found.add(new String(contact)), ud, params);
        Bindings.searchUD(b.getID(), "[{\"Fact\":\"alice\",\"Type\":0}]".getBytes(), (list, err) -> found.add(new String(list)), ud, params);
        // The ID list is sent as JSON. Alice's ID is found and the unregistered 32-byte ID comes
        // back in the failed list.
        Bindings.multiLookupUD(b.getID(), ud, (list, failed, err) -> found.add(new String(failed)), JSON.writeValueAsBytes(List.of(a.getReceptionID(), new byte[32])), params);
        Bindings.lookupUD(b.getID(), new byte[32], (contact, err) -> found.add(err.getMessage()), ud, params);
        await(() -> found.size() == 4);
        assertArrayEquals(a.getReceptionID(), Bindings.getIDFromContact(found.get(0).getBytes()));
        assertTrue(found.get(1).contains("\"Fact\":\"alice\""));
        assertEquals(JSON.writeValueAsString(List.of(new byte[32])), found.get(2));
        assertTrue(found.get(3).startsWith("no contact"));
        byte[] bobs = bob.getReceptionRegistrationValidationSignature();
        // Each remaining call changes one argument from a valid registration and must fail.
        assertThrows(Exception.class, () -> Bindings.newOrLoadUd(b.getID(), () -> 0, "bob", bobs, cert, ud, address));
        assertThrows(Exception.class, () -> Bindings.newOrLoadUd(b.getID(), running, "bob", new byte[32], cert, ud, address));
        assertThrows(Exception.class, () -> Bindings.newOrLoadUd(b.getID(), running, "alice", bobs, cert, ud, address));
        assertThrows(Exception.class, () -> Bindings.newOrLoadUd(b.getID(), running, "", bobs, cert, ud, address));
        assertThrows(Exception.class, () -> Bindings.newUdManagerFromBackup(b.getID(), running, cert, ud, address));
    }
}
