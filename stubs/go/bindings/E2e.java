// Stand-in for the Go E2e object of the native half: a reception identity logged in on the
// stand-in network.
package go.bindings;

import bindings.AuthCallbacks;
import bindings.Processor;
import com.fasterxml.jackson.databind.JsonNode;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class E2e {
    static final long PAYLOAD_SIZE = 1024;
    static final long FIRST_PARTITION_SIZE = 1000;
    static final long SECOND_PARTITION_SIZE = 1016;
    static final long MAX_PARTITIONS = 8;

    Cmix cmix;
    long id;
    Bindings.Identity identity;
    AuthCallbacks callbacks;
    Bindings.E2EParams params;
    boolean ephemeral;
    final Map<String, Bindings.Contact> partners = new ConcurrentHashMap<>();
    final Map<String, Processor> services = new ConcurrentHashMap<>();

    static E2e login(Cmix cmix, AuthCallbacks callbacks, Bindings.Identity identity, byte[] e2eParams,
                     boolean ephemeral) throws Exception {
        E2e e = new E2e();
        e.params = Bindings.JSON.readValue(e2eParams, Bindings.E2EParams.class);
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
        Bindings.log(1, "client " + cmix.id + ": logged in as " + Bindings.b64(identity.ID) + (ephemeral ? ", ephemeral" : ""));
        return e;
    }

    /** The services on tag see a message that reached this identity. */
    void serve(String tag, byte[] contents, long round) {
        Processor p = services.get(tag);
        if (p != null) {
            long ephemeralId = ByteBuffer.wrap(identity.ID).getLong();
            cmix.callback(p.string(), () -> p.process(contents, identity.ID, ephemeralId, round));
        }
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
        return Bindings.JSON.writeValueAsBytes(contact());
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
        return Bindings.JSON.writeValueAsBytes(c);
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
}
