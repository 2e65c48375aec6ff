package bindings;

/**
 * Exposes a native object through the handle refnum, registered with go.Seq by both constructors.
 * Its seven operations are native getters returning two longs and several byte arrays, with
 * getMembership the only one that can throw.
 */
public final class Group implements go.Seq.Proxy {
    static { Bindings.touch(); }
    
    public   final int incRefnum() {go.Seq.incGoRef(refnum, this); return refnum; }

    Group(int refnum) { this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }
    
    public Group() {
        this.refnum = __New();
        go.Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    private final int refnum;
    
    public native long getCreatedMS();
    public native long getCreatedNano();
    public native byte[] getID();
    public native byte[] getInitMessage();
    public native byte[] getMembership() throws Exception;
    public native byte[] getName();
    public native byte[] serialize();
    
    /**
     * Any two Group objects are equal; no value is compared.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Group)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Always 1 for every instance, matching equals.
        return java.util.Arrays.hashCode(new Object[] { });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Group").append("{");
        return b.append("}").toString();
    }
}
