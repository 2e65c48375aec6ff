// Stand-in for the Go E2e object of the native half: a reception identity logged in on the
// stand-in network.
package go.bindings;

import bindings.AuthCallbacks;
import bindings.Listener;
import bindings.Processor;
import bindings.SingleUseCallback;
import com.fasterxml.jackson.databind.JsonNode;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Imitates a logged-in E2E identity on an in-process network. login restores the stored partners
 * unless the login is ephemeral, then registers the object and routes the identity's ID to it.
 * Auth requests, confirms and resets travel through post, whose delivery callback runs on the
 * receiving E2e: it updates that side's request maps and partners, then fires its auth callbacks,
 * and a partner's own callbacks take precedence over the login's. sendE2E checks the partner and a
 * size cap of 1000 + 7 × 1016 = 8112 bytes. It then hands a JSON message to each listener on the
 * recipient whose type matches and whose sender is empty or equal.
 */
public class E2e {
    static final long PAYLOAD_SIZE = 1024;
    static final long FIRST_PARTITION_SIZE = 1000;
    static final long SECOND_PARTITION_SIZE = 1016;
    static final long MAX_PARTITIONS = 8;

    Cmix cmix;
    long id;
    Bindings.Identity identity;
    AuthCallbacks callbacks;
    boolean ephemeral;
    final Map<String, Bindings.Contact> partners = new ConcurrentHashMap<>();
    final Map<String, Processor> services = new ConcurrentHashMap<>();
    final Map<String, Request> receivedRequests = new ConcurrentHashMap<>();
    final Map<String, byte[]> sentRequests = new ConcurrentHashMap<>();
    final Map<String, AuthCallbacks> partnerCallbacks = new ConcurrentHashMap<>();
    final List<Registered> listeners = new CopyOnWriteArrayList<>();
    final Map<String, SingleUseCallback> singleUse = new ConcurrentHashMap<>();
    volatile GroupChat groupChat;
    volatile FileTransfer fileTransfer;
    volatile Backup backup;

    record Request(byte[] partnerID, byte[] contact, long session, long round) {}

    record Registered(byte[] sender, long messageType, Listener listener) {}

    /** An E2E message as a listener hears it. */
    public static final class Message {
        public long MessageType;
        public byte[] ID;
        public byte[] Payload;
        public byte[] Sender;
        public byte[] RecipientID;
        public long Timestamp;
        public long RoundId;
    }

    static E2e login(Cmix cmix, AuthCallbacks callbacks, Bindings.Identity identity, byte[] e2eParams,
                     boolean ephemeral) throws Exception {
        E2e e = new E2e();
        Bindings.JSON.readValue(e2eParams, Bindings.E2EParams.class);
        e.cmix = cmix;
        e.callbacks = callbacks;
        e.identity = identity;
        e.ephemeral = ephemeral;
        if (!ephemeral) {
            for (Bindings.Contact p : cmix.store.Partners.getOrDefault(Bindings.b64(identity.ID), List.of())) {
                e.partners.put(Bindings.b64(p.ID), p);
            }
        }
        e.id = Bindings.register(e);
        Network.route(identity.ID, e);
        cmix.e2es.add(e);
        cmix.servicesChanged(cmix.serviceTrackers);
        Bindings.log(1, "client " + cmix.id + ": logged in as " + Bindings.b64(identity.ID) + (ephemeral ? ", ephemeral" : ""));
        return e;
    }

    /** The services on tag see a message that reached this identity. */
    void serve(String tag, byte[] contents, long round) {
        Processor p = services.get(tag);
        if (p != null) {
            cmix.callback(p.string(), () -> p.process(contents, identity.ID, ephemeralId(), round));
        }
    }

    long ephemeralId() {
        // Here the ephemeral ID is just the first eight bytes of the reception ID and stays fixed
        // for the login, whereas the real client derives ephemeral IDs from the ID and rotates
        // them over time.
        return ByteBuffer.wrap(identity.ID).getLong();
    }

    Bindings.Contact contact() {
        Bindings.Contact c = new Bindings.Contact();
        c.ID = identity.ID;
        c.DhPubKey = identity.DHKeyPublic;
        return c;
    }

    public long getID() {
        return id;
    }

    public byte[] getReceptionID() {
        return identity.ID;
    }

    public byte[] getContact() throws Exception {
        return Bindings.json(contact());
    }

    public byte[] getHistoricalDHPubkey() {
        return identity.DHKeyPublic;
    }

    public byte[] getHistoricalDHPrivkey() {
        return identity.DHKeyPrivate;
    }

    private JsonNode udb() throws Exception {
        JsonNode udb = cmix.ndf.get("UDB");
        if (udb == null || !udb.isObject()) {
            throw new Exception("the NDF names no user discovery server");
        }
        return udb;
    }

    public String getUdAddressFromNdf() throws Exception {
        return udb().path("Address").asText();
    }

    public byte[] getUdCertFromNdf() throws Exception {
        return udb().path("Cert").asText().getBytes();
    }

    public byte[] getUdContactFromNdf() throws Exception {
        Bindings.Contact c = new Bindings.Contact();
        c.ID = udb().path("ID").binaryValue();
        c.DhPubKey = udb().path("DhPubKey").binaryValue();
        return Bindings.json(c);
    }

    public long payloadSize() {
        return PAYLOAD_SIZE;
    }

    public long firstPartitionSize() {
        return FIRST_PARTITION_SIZE;
    }

    public long secondPartitionSize() {
        return SECOND_PARTITION_SIZE;
    }

    public long partitionSize(long payloadIndex) {
        return payloadIndex == 0 ? FIRST_PARTITION_SIZE : SECOND_PARTITION_SIZE;
    }

    /** Network.send to an E2e: deliver runs only where one is logged in at receptionID. */
    static long post(byte[] receptionID, String tag, byte[] contents, BiConsumer<E2e, Long> deliver) {
        return Network.send(receptionID, tag, contents, (e2e, round) -> {
            if (e2e != null) {
                deliver.accept(e2e, round);
            }
        });
    }

    /** Runs an auth callback: the partner's own where one was added, else the login's. */
    void authEvent(byte[] partnerID, Consumer<AuthCallbacks> event) {
        AuthCallbacks cb = partnerCallbacks.getOrDefault(Bindings.b64(partnerID), callbacks);
        if (cb != null) {
            cmix.callback("AuthCallbacks", () -> event.accept(cb));
        }
    }

    /** Adds a partner, kept in storage unless this login is ephemeral. */
    void partner(Bindings.Contact c) {
        partners.put(Bindings.b64(c.ID), c);
        if (!ephemeral) {
            cmix.store.Partners.put(Bindings.b64(identity.ID), new ArrayList<>(partners.values()));
            cmix.save();
        }
        if (backup != null) {
            backup.update();
        }
    }

    public long request(byte[] partnerContact, byte[] myContact) throws Exception {
        byte[] partnerID = Bindings.contact(partnerContact).ID;
        byte[] myID = Bindings.contact(myContact).ID;
        if (Network.find(partnerID) == null) {
            throw new Exception(Bindings.b64(partnerID) + " is not on the network");
        }
        sentRequests.put(Bindings.b64(partnerID), partnerContact);
        long session = Bindings.RANDOM.nextLong();
        return post(partnerID, "auth", myContact, (r, round) -> {
            r.receivedRequests.put(Bindings.b64(myID), new Request(myID, myContact, session, round));
            r.authEvent(myID, cb -> cb.request(myContact, r.identity.ID, session, round));
        });
    }

    public byte[] getReceivedRequest(byte[] partnerID) throws Exception {
        return Bindings.get(receivedRequests, partnerID, "no request from").contact;
    }

    public long confirm(byte[] partnerID) throws Exception {
        byte[] contact = getReceivedRequest(partnerID);
        receivedRequests.remove(Bindings.b64(partnerID));
        partner(Bindings.contact(contact));
        return sendConfirm(partnerID);
    }

    private long sendConfirm(byte[] partnerID) {
        Bindings.Contact me = contact();
        byte[] contact = Bindings.json(me);
        long session = Bindings.RANDOM.nextLong();
        return post(partnerID, "auth", contact, (r, round) -> {
            r.sentRequests.remove(Bindings.b64(me.ID));
            r.partner(me);
            r.authEvent(me.ID, cb -> cb.confirm(contact, r.identity.ID, session, round));
        });
    }

    public long replayConfirm(byte[] partnerID) throws Exception {
        Bindings.get(partners, partnerID, "no partner");
        return sendConfirm(partnerID);
    }

    public long reset(byte[] partnerID) throws Exception {
        Bindings.get(partners, partnerID, "no partner");
        byte[] contact = getContact();
        long session = Bindings.RANDOM.nextLong();
        return post(partnerID, "auth", contact, (r, round) ->
            r.authEvent(identity.ID, cb -> cb.reset(contact, r.identity.ID, session, round)));
    }

    public void callAllReceivedRequests() {
        for (Request r : receivedRequests.values()) {
            authEvent(r.partnerID, cb -> cb.request(r.contact, identity.ID, r.session, r.round));
        }
    }

    public void deleteRequest(byte[] partnerID) throws Exception {
        String k = Bindings.b64(partnerID);
        boolean had = receivedRequests.remove(k) != null;
        if (sentRequests.remove(k) == null && !had) {
            throw new Exception("no request with " + k);
        }
    }

    public void deleteAllRequests() {
        deleteReceiveRequests();
        deleteSentRequests();
    }

    public void deleteReceiveRequests() {
        receivedRequests.clear();
    }

    public void deleteSentRequests() {
        sentRequests.clear();
    }

    public void addPartnerCallback(byte[] partnerID, AuthCallbacks cb) {
        partnerCallbacks.put(Bindings.b64(partnerID), cb);
    }

    public void deletePartnerCallback(byte[] partnerID) {
        partnerCallbacks.remove(Bindings.b64(partnerID));
    }

    public boolean hasAuthenticatedChannel(byte[] partnerID) {
        return partners.containsKey(Bindings.b64(partnerID));
    }

    public byte[] getAllPartnerIDs() {
        return Bindings.json(partners.values().stream().map(c -> c.ID).toList());
    }

    public boolean verifyOwnership(byte[] receivedContact, byte[] verifiedContact, long e2eID) throws Exception {
        Bindings.find(e2eID, E2e.class);
        Bindings.Contact a = Bindings.contact(receivedContact);
        Bindings.Contact b = Bindings.contact(verifiedContact);
        return Arrays.equals(a.ID, b.ID) && Arrays.equals(a.DhPubKey, b.DhPubKey);
    }

    public byte[] sendE2E(long messageType, byte[] recipientID, byte[] payload, byte[] e2eParams) throws Exception {
        Bindings.E2EParams p = Bindings.JSON.readValue(e2eParams, Bindings.E2EParams.class);
        Bindings.get(partners, recipientID, "no partner");
        long max = FIRST_PARTITION_SIZE + (MAX_PARTITIONS - 1) * SECOND_PARTITION_SIZE;
        if (payload.length > max) {
            throw new Exception("a payload of " + payload.length + " bytes is over the limit of " + max);
        }
        Message m = new Message();
        m.MessageType = messageType;
        m.ID = Bindings.generateSecret(32);
        m.Payload = payload;
        m.Sender = identity.ID;
        m.RecipientID = recipientID;
        m.Timestamp = System.currentTimeMillis() * 1_000_000;
        long round = post(recipientID, p.ServiceTag, payload, (r, rd) -> {
            m.RoundId = rd;
            byte[] json = Bindings.json(m);
            for (Registered l : r.listeners) {
                if (l.messageType == messageType && (l.sender.length == 0 || Arrays.equals(l.sender, m.Sender))) {
                    r.cmix.callback(l.listener.name(), () -> l.listener.hear(json));
                }
            }
        });
        E2ESendReport report = new E2ESendReport();
        report.RoundURL = Bindings.roundURL(round);
        report.MessageID = m.ID;
        report.Timestamp = m.Timestamp;
        // This stub fills the key residue with random bytes, whereas the real report's residue is
        // derived from the key the message was encrypted with.
        report.KeyResidue = Bindings.generateSecret(32);
        report.RoundsList = List.of(round);
        return report.marshal();
    }

    public void registerListener(byte[] senderID, long messageType, Listener listener) {
        listeners.add(new Registered(senderID == null ? new byte[0] : senderID, messageType, listener));
    }

    public void addService(String tag, Processor processor) {
        services.put(tag, processor);
        cmix.servicesChanged(cmix.serviceTrackers);
    }

    public void removeService(String tag) throws Exception {
        if (services.remove(tag) == null) {
            throw new Exception("no service on tag " + tag);
        }
        cmix.servicesChanged(cmix.serviceTrackers);
    }
}
