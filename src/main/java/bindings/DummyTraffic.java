package bindings;

/**
 * Exposes a native object whose only public constructor passes its four long arguments unchanged
 * to __NewDummyTrafficManager and registers the returned handle with go.Seq. A getter and a setter
 * for one boolean are its operations; the setter can throw.
 */
public final class DummyTraffic implements go.Seq.Proxy {
    static { Bindings.touch(); }
    
    public   final int incRefnum() {go.Seq.incGoRef(refnum, this); return refnum; }

    public DummyTraffic(long clientId, long maxMessagesInBatch, long avgSendDeltaMS, long randomRangeMS) {
        this.refnum = __NewDummyTrafficManager(clientId, maxMessagesInBatch, avgSendDeltaMS, randomRangeMS);
        go.Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewDummyTrafficManager(long clientId, long maxMessagesInBatch, long avgSendDeltaMS, long randomRangeMS);
    
    
    /**
     * Wraps an existing handle without creating a native object.
     */
    DummyTraffic(int refnum) { this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }
    
    private final int refnum;
    
    public native boolean getStatus();
    public native void setStatus(boolean b) throws Exception;
    
    /**
     * Any two DummyTraffic objects are equal; no state is read.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof DummyTraffic)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Constant 1 for every instance.
        return java.util.Arrays.hashCode(new Object[] { });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DummyTraffic").append("{");
        return b.append("}").toString();
    }
}
