// Stand-in for the Go FileTransfer of the native half: files sent to an E2E partner in parts over
// the stand-in network, paced by the params' throughput, with progress reports on both sides.
package go.bindings;

import bindings.ReceiveFileCallback;
import go.Seq;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * Imitates file transfer between two logged-in identities. send checks the partnership and the
 * size limits, then announces the file to the recipient, which sets up a zeroed receiving
 * Transfer. A background task then posts 1000-byte parts, paced by MaxThroughput. Each part moves
 * the sender's status from 0 to 1 to 2 and the receiver's to 3. Every change pushes progress to
 * the reporters, limited by their period except once complete. receive and closeSend refuse until
 * every part has reached that side's done status.
 */
public class FileTransfer {
    static final long MAX_FILE_NAME_LEN = 48;
    static final long MAX_FILE_TYPE_LEN = 8;
    static final long MAX_PREVIEW_SIZE = 297;
    static final long MAX_FILE_SIZE = 250_000;
    static final int PART_SIZE = 1000;

    E2e e2e;
    ReceiveFileCallback receiveCB;
    Bindings.E2eFileTransferParams e2eParams;
    Bindings.FileTransferParams params;
    final Map<String, Transfer> sent = new ConcurrentHashMap<>();
    final Map<String, Transfer> received = new ConcurrentHashMap<>();

    /** A file in parts, on one side; a part whose status is done counts as transmitted. */
    static final class Transfer {
        final Cmix cmix;
        final byte[] contents;
        final long[] parts;
        final long done;
        final List<Reporter> reporters = new CopyOnWriteArrayList<>();

        Transfer(Cmix cmix, byte[] contents, long done) {
            this.cmix = cmix;
            this.contents = contents;
            this.parts = new long[(contents.length + PART_SIZE - 1) / PART_SIZE];
            this.done = done;
        }

        synchronized boolean complete() {
            return Arrays.stream(parts).allMatch(s -> s == done);
        }

        synchronized void set(int part, long status) {
            parts[part] = status;
            reporters.forEach(this::report);
        }

        synchronized void add(BiConsumer<byte[], bindings.FilePartTracker> cb, long period) {
            Reporter r = new Reporter(cb, period);
            reporters.add(r);
            report(r);
        }

        /** At most once a period, and always once complete. */
        private void report(Reporter r) {
            long now = System.currentTimeMillis();
            boolean complete = complete();
            if (!complete && now - r.last < r.period) {
                return;
            }
            r.last = now;
            Progress p = new Progress();
            p.Completed = complete;
            p.Total = contents.length;
            p.Transmitted = Math.min(p.Total, Arrays.stream(parts).filter(s -> s == done).count() * PART_SIZE);
            FilePartTracker tracker = new FilePartTracker();
            tracker.parts = parts.clone();
            byte[] json = Bindings.json(p);
            cmix.callback("FileTransferProgressCallback",
                () -> r.cb.accept(json, (bindings.FilePartTracker) Seq.wrap(tracker, bindings.FilePartTracker.class)));
        }
    }

    static final class Reporter {
        final BiConsumer<byte[], bindings.FilePartTracker> cb;
        final long period;
        long last = Long.MIN_VALUE / 2;

        Reporter(BiConsumer<byte[], bindings.FilePartTracker> cb, long period) {
            this.cb = cb;
            this.period = period;
        }
    }

    private static void check(String what, long length, long max) throws Exception {
        if (length > max) {
            throw new Exception("the file's " + what + " of " + length + " is over the limit of " + max);
        }
    }

    public byte[] send(byte[] fileSend, byte[] recipientID, float retry,
                       bindings.FileTransferSentProgressCallback progressCB, long period) throws Exception {
        FileSend f = Bindings.JSON.readValue(fileSend, FileSend.class);
        E2e recipient = Network.find(recipientID);
        if (!e2e.hasAuthenticatedChannel(recipientID) || recipient == null || recipient.fileTransfer == null) {
            throw new Exception(Bindings.b64(recipientID) + " is not a partner with file transfer");
        }
        check("name", f.Name == null ? 0 : f.Name.length(), MAX_FILE_NAME_LEN);
        check("type", f.Type == null ? 0 : f.Type.length(), MAX_FILE_TYPE_LEN);
        check("preview", f.Preview == null ? 0 : f.Preview.length, MAX_PREVIEW_SIZE);
        check("size", f.Contents.length, MAX_FILE_SIZE);
        ReceivedFile info = new ReceivedFile();
        info.TransferID = Bindings.generateSecret(32);
        info.SenderID = e2e.identity.ID;
        info.Preview = f.Preview;
        info.Name = f.Name;
        info.Type = f.Type;
        info.Size = f.Contents.length;
        Transfer t = new Transfer(e2e.cmix, f.Contents, 2);
        sent.put(Bindings.b64(info.TransferID), t);
        t.add((json, tracker) -> progressCB.callback(json, tracker, null), period);
        String tag = e2eParams.ServiceTag;
        E2e.post(recipientID, tag, Bindings.json(info), (r, round) -> r.fileTransfer.started(info));
        Bindings.async(() -> {
            for (int i = 0; i < t.parts.length; i++) {
                Bindings.sleep(PART_SIZE * 1000L / params.MaxThroughput);
                int part = i;
                byte[] bytes = Arrays.copyOfRange(f.Contents, i * PART_SIZE, Math.min(f.Contents.length, (i + 1) * PART_SIZE));
                t.set(part, 1);
                E2e.post(recipientID, tag, bytes, (r, round) -> {
                    r.fileTransfer.arrived(info.TransferID, part, bytes);
                    t.set(part, 2);
                });
            }
        });
        return info.TransferID;
    }

    private void started(ReceivedFile info) {
        received.put(Bindings.b64(info.TransferID), new Transfer(e2e.cmix, new byte[(int) info.Size], 3));
        e2e.cmix.callback("ReceiveFileCallback", () -> receiveCB.callback(Bindings.json(info), null));
    }

    private void arrived(byte[] transferID, int part, byte[] bytes) {
        Transfer t = received.get(Bindings.b64(transferID));
        System.arraycopy(bytes, 0, t.contents, part * PART_SIZE, bytes.length);
        t.set(part, 3);
    }

    public void registerSentProgressCallback(byte[] transferID, bindings.FileTransferSentProgressCallback cb,
                                             long period) throws Exception {
        Bindings.get(sent, transferID, "no transfer").add((json, tracker) -> cb.callback(json, tracker, null), period);
    }

    public void registerReceivedProgressCallback(byte[] transferID, bindings.FileTransferReceiveProgressCallback cb,
                                                 long period) throws Exception {
        Bindings.get(received, transferID, "no transfer").add((json, tracker) -> cb.callback(json, tracker, null), period);
    }

    public void closeSend(byte[] transferID) throws Exception {
        if (!Bindings.get(sent, transferID, "no transfer").complete()) {
            throw new Exception("the transfer is not complete");
        }
        sent.remove(Bindings.b64(transferID));
    }

    public byte[] receive(byte[] transferID) throws Exception {
        Transfer t = Bindings.get(received, transferID, "no transfer");
        if (!t.complete()) {
            throw new Exception("the transfer is not complete");
        }
        return t.contents;
    }

    public long maxFileNameLen() {
        return MAX_FILE_NAME_LEN;
    }

    public long maxFileTypeLen() {
        return MAX_FILE_TYPE_LEN;
    }

    public long maxPreviewSize() {
        return MAX_PREVIEW_SIZE;
    }

    public long maxFileSize() {
        return MAX_FILE_SIZE;
    }
}
