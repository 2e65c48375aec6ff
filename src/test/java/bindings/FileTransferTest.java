/*
 * Tests file transfer between linked partners. Each side starts a transfer manager with a callback
 * for newly received transfers. The sender sends a JSON file description and gets a transfer ID
 * back. The recipient registers progress on that ID and reads the whole contents once progress
 * reports completion. The second test covers rejected settings, recipients and names, and calls
 * made before a transfer has finished.
 */
package bindings;

import static bindings.Clients.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTransferTest {
    @TempDir
    Path dir;
    /**
     * The same E2E file transfer params serve every manager in a test.
     */
    byte[] e2eParams = Bindings.getDefaultE2eFileTransferParams();

    static byte[] file(String name, byte[] contents) throws Exception {
        // Jackson writes Preview and Contents as base64 strings inside the file JSON.
        return JSON.writeValueAsBytes(Map.of("Name", name, "Type", "jpg", "Preview", new byte[1], "Contents", contents));
    }

    @Test
    void fileGoesInPartsAndIsReceivedWhole() throws Exception {
        E2e[] p = partners(dir);
        List<byte[]> started = new CopyOnWriteArrayList<>();
        List<String> sent = new CopyOnWriteArrayList<>(), received = new CopyOnWriteArrayList<>();
        byte[] params = Bindings.getDefaultFileTransferParams();
        FileTransfer sender = Bindings.initFileTransfer(p[0].getID(), (json, err) -> {}, e2eParams, params);
        // Only the recipient records new transfers, and each entry is the transfer info JSON.
        FileTransfer recipient = Bindings.initFileTransfer(p[1].getID(), (json, err) -> started.add(json), e2eParams, params);
        byte[] contents = Bindings.generateSecret(3500);
        byte[] id = sender.send(file("photo", contents), p[1].getReceptionID(), 0, (json, tracker, err) ->
            sent.add(new String(json) + tracker.getNumParts() + tracker.getPartStatus(3)), 0);
        await(() -> started.size() == 1);
        JsonNode info = JSON.readTree(started.get(0));
        assertArrayEquals(id, info.get("TransferID").binaryValue());
        assertEquals("photo 3500", info.get("Name").asText() + " " + info.get("Size").asLong());
        recipient.registerReceivedProgressCallback(id, (json, tracker, err) -> received.add(new String(json)), 0);
        await(() -> received.get(received.size() - 1).contains("\"Completed\":true"));
        await(() -> sent.get(sent.size() - 1).contains("\"Completed\":true"));
        // Given the separator-free format, a final entry ending "}42" means 4 parts and a status
        // of 2 for part 3 after all 3500 bytes were sent.
        assertTrue(sent.get(sent.size() - 1).endsWith("\"Transmitted\":3500,\"Total\":3500,\"Err\":null}42"), sent.toString());
        assertArrayEquals(contents, recipient.receive(id));
        // closeSend succeeds once the send is complete.
        sender.closeSend(id);
    }

    @Test
    void fileTransferErrorsAreExceptions() throws Exception {
        E2e[] p = partners(dir);
        E2e carol = login(client(dir.resolve("c")), null);
        // These throughput params are used for all three transfer managers in this test.
        byte[] slow = "{\"MaxThroughput\":100}".getBytes();
        FileTransfer sender = Bindings.initFileTransfer(p[0].getID(), (json, err) -> {}, e2eParams, slow);
        List<byte[]> started = new CopyOnWriteArrayList<>();
        FileTransfer recipient = Bindings.initFileTransfer(p[1].getID(), (json, err) -> started.add(json), e2eParams, slow);
        // Carol gets a transfer manager but no channel with p[0], so the send to her below fails.
        Bindings.initFileTransfer(carol.getID(), (json, err) -> {}, e2eParams, slow);
        byte[] b = p[1].getReceptionID();
        assertThrows(Exception.class, () -> Bindings.initFileTransfer(p[0].getID(), (json, err) -> {}, e2eParams, "{".getBytes()));
        assertThrows(Exception.class, () -> sender.send(file("a", new byte[1]), carol.getReceptionID(), 0, (j, t, e) -> {}, 0));
        // A file name one character over maxFileNameLen is refused.
        assertThrows(Exception.class, () -> sender.send(file("a".repeat((int) sender.maxFileNameLen() + 1), new byte[1]), b, 0, (j, t, e) -> {}, 0));
        byte[] id = sender.send(file("a", new byte[2000]), b, 0, (j, t, e) -> {}, 0);
        // closeSend fails while the transfer is not complete, and receive below fails likewise.
        assertThrows(Exception.class, () -> sender.closeSend(id));
        await(() -> started.size() == 1);
        assertThrows(Exception.class, () -> recipient.receive(id));
        // An unknown 32-byte transfer ID cannot take a progress callback.
        assertThrows(Exception.class, () -> sender.registerSentProgressCallback(new byte[32], (j, t, e) -> {}, 0));
    }
}
