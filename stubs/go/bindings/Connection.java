// Stand-in for the Go Connection of the native half: an E2E partnership with one recipient.
package go.bindings;

import bindings.Listener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class Connection {
    private static final AtomicLong IDS = new AtomicLong();

    final long id = IDS.incrementAndGet();
    E2e e2e;
    Bindings.Contact partner;
    byte[] params;
    volatile boolean closed;
    /** The listeners registered through this connection, removed from the E2e on close. */
    final List<E2e.Registered> listeners = new CopyOnWriteArrayList<>();

    /** Connects e2e to the recipient logged in on the network; the two become partners. */
    static <C extends Connection> C open(C c, E2e e2e, byte[] recipientContact, byte[] e2eParams) throws Exception {
        Bindings.JSON.readValue(e2eParams, Bindings.E2EParams.class);
        c.partner = Bindings.contact(recipientContact);
        E2e recipient = Network.find(c.partner.ID);
        if (recipient == null) {
            throw new Exception(Bindings.b64(c.partner.ID) + " is not on the network");
        }
        c.e2e = e2e;
        c.params = e2eParams;
        e2e.partner(c.partner);
        recipient.partner(e2e.contact());
        return c;
    }

    private void checkOpen() throws Exception {
        if (closed) {
            throw new Exception("the connection is closed");
        }
    }

    public byte[] sendE2E(long messageType, byte[] payload) throws Exception {
        checkOpen();
        return e2e.sendE2E(messageType, partner.ID, payload, params);
    }

    public void registerListener(long messageType, Listener listener) throws Exception {
        checkOpen();
        E2e.Registered r = new E2e.Registered(partner.ID, messageType, listener);
        listeners.add(r);
        e2e.listeners.add(r);
    }

    public byte[] getPartner() {
        return partner.ID;
    }

    public long getId() {
        return id;
    }

    public void close() {
        closed = true;
        e2e.listeners.removeAll(listeners);
    }
}
