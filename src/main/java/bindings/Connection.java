/*
 * Exposes a native object through the handle refnum, made by __New or passed to the
 * package-private constructor, registered with go.Seq either way. Its five operations are native
 * methods.
 */
package bindings;

public final class Connection implements go.Seq.Proxy {
    static { Bindings.touch(); }
    
    public   final int incRefnum() {go.Seq.incGoRef(refnum, this); return refnum; }

    Connection(int refnum) { this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }
    
    public Connection() {
        this.refnum = __New();
        go.Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    private final int refnum;
    
    public native void close() throws Exception;
    public native long getId();
    public native byte[] getPartner();
    public native void registerListener(long messageType, Listener newListener) throws Exception;
    public native byte[] sendE2E(long messageType, byte[] payload) throws Exception;
    
    /**
     * Compares no state, so any two Connection objects are equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Connection)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Always 1, the hash of an empty array, matching equals.
        return java.util.Arrays.hashCode(new Object[] { });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Connection").append("{");
        return b.append("}").toString();
    }
}
