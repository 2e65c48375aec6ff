package bindings;

/**
 * Holds a native record of a string, two byte arrays and a long behind the handle refnum,
 * registered with go.Seq by both constructors. Getters and setters are native calls, marshal
 * returns a byte array or throws, and equals, hashCode and toString read all four values live in
 * one shared order.
 */
public final class E2ESendReport implements go.Seq.Proxy {
    static { Bindings.touch(); }
    
    public   final int incRefnum() {go.Seq.incGoRef(refnum, this); return refnum; }

    E2ESendReport(int refnum) { this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }
    
    public E2ESendReport() {
        this.refnum = __New();
        go.Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    private final int refnum;
    
    public final native String getRoundURL();
    public final native void setRoundURL(String v);
    public final native byte[] getMessageID();
    public final native void setMessageID(byte[] v);
    public final native long getTimestamp();
    public final native void setTimestamp(long v);
    public final native byte[] getKeyResidue();
    public final native void setKeyResidue(byte[] v);
    public native byte[] marshal() throws Exception;
    
    /**
     * Strings and byte arrays are compared null-safely, arrays by content; the timestamp is a
     * primitive, so it is compared with != and needs no null check.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof E2ESendReport)) {
            return false;
        }
        E2ESendReport that = (E2ESendReport)o;
        String v0 = this.getRoundURL();
        String v1 = that.getRoundURL();
        if (v0 == null) {
            if (v1 != null) {
                return false;
            }
        } else if (!v0.equals(v1)) {
            return false;
        }
        byte[] v2 = this.getMessageID();
        byte[] v3 = that.getMessageID();
        if (v2 == null) {
            if (v3 != null) {
                return false;
            }
        } else if (!java.util.Arrays.equals(v2, v3)) {
            return false;
        }
        long v4 = this.getTimestamp();
        long v5 = that.getTimestamp();
        if (v4 != v5) {
            return false;
        }
        byte[] v6 = this.getKeyResidue();
        byte[] v7 = that.getKeyResidue();
        if (v6 == null) {
            if (v7 != null) {
                return false;
            }
        } else if (!java.util.Arrays.equals(v6, v7)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // The long is boxed to a Long inside the array; deepHashCode hashes the two byte arrays by
        // content, matching equals.
        return java.util.Arrays.deepHashCode(new Object[] { getRoundURL(), getMessageID(), getTimestamp(), getKeyResidue() });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("E2ESendReport").append("{");
        b.append("RoundURL:").append(getRoundURL()).append(",");
        // Arrays.toString prints a null array as null and a filled one as, e.g., [3, 7]; the
        // output ends with a comma before }, e.g. E2ESendReport{RoundURL:u,MessageID:[3,
        // 7],Timestamp:5,KeyResidue:null,}.
        b.append("MessageID:").append(java.util.Arrays.toString(getMessageID())).append(",");
        b.append("Timestamp:").append(getTimestamp()).append(",");
        b.append("KeyResidue:").append(java.util.Arrays.toString(getKeyResidue())).append(",");
        return b.append("}").toString();
    }
}
