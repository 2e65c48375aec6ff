package bindings;

import go.Seq;

import java.util.Arrays;

/**
 * Java wrapper around a connection object held in Go; every native method acts on that object.
 */
public final class AuthenticatedConnection implements Seq.Proxy {
    static { Bindings.touch(); }
    
    /**
     * Handle for the Go object, fixed for the life of this wrapper.
     */
    private final int refnum;
    
    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
    
    /**
     * This form wraps an existing Go object; the public constructor asks Go for a new one through
     * __New.
     */
    AuthenticatedConnection(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public AuthenticatedConnection() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    /**
     * Closes this connection.
     */
    public native void close() throws Exception;
    
    /**
     * Returns the ID of this connection.
     */
    public native long getId();
    
    /**
     * Returns the marshalled partner of this connection.
     */
    public native byte[] getPartner();
    
    /**
     * Returns true if the connection is authenticated.
     */
    public native boolean isAuthenticated();
    
    /**
     * Registers a listener for the given message type.
     */
    public native void registerListener(long messageType, Listener newListener) throws Exception;
    
    /**
     * Sends an end-to-end payload of the given message type.
     */
    public native byte[] sendE2E(long messageType, byte[] payload) throws Exception;
    
    @Override
    public boolean equals(Object o) {
        // No field is compared, so any two connections are equal.
        if (o == null || !(o instanceof AuthenticatedConnection)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // The hash of an empty array is always 1, which keeps every instance consistent with
        // equals.
        return Arrays.hashCode(new Object[]{});
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("AuthenticatedConnection").append("{");
        return b.append("}").toString();
    }
}
