package bindings;

/**
 * Exposes a native object through the handle refnum, registered with go.Seq by either constructor.
 * Its two operations are native methods: one returns a count and one takes a long index and
 * returns a long.
 */
public final class FilePartTracker implements go.Seq.Proxy {
    static { Bindings.touch(); }
    
    public   final int incRefnum() {go.Seq.incGoRef(refnum, this); return refnum; }

    FilePartTracker(int refnum) { this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }
    
    public FilePartTracker() {
        this.refnum = __New();
        go.Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    private final int refnum;
    
    public native long getNumParts();
    public native long getPartStatus(long partNum);
    
    /**
     * Reads no state, so any two FilePartTracker objects are equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof FilePartTracker)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Always 1 for every instance.
        return java.util.Arrays.hashCode(new Object[] { });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("FilePartTracker").append("{");
        return b.append("}").toString();
    }
}
