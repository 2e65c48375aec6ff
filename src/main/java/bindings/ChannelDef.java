/*
 * Holds a native record of two strings and two byte arrays behind the integer handle refnum, which
 * each constructor gets and registers with go.Seq before returning. Every getter and setter is a
 * native call, so equals, hashCode and toString read the current values through those calls rather
 * than from Java fields, and all three visit the four values in the same order.
 */
package bindings;

public final class ChannelDef implements go.Seq.Proxy {
    static { Bindings.touch(); }
    
    /**
     * Passes this handle and this object to go.Seq.incGoRef, then returns the handle unchanged.
     */
    public   final int incRefnum() {go.Seq.incGoRef(refnum, this); return refnum; }

    /**
     * Wraps a handle that already exists instead of asking __New for one; refnum is set before
     * trackGoRef so the call sees the final value.
     */
    ChannelDef(int refnum) { this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }
    
    public ChannelDef() {
        this.refnum = __New();
        go.Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    private final int refnum;
    
    public final native String getName();
    public final native void setName(String v);
    public final native String getDescription();
    public final native void setDescription(String v);
    public final native byte[] getSalt();
    public final native void setSalt(byte[] v);
    public final native byte[] getPubKey();
    public final native void setPubKey(byte[] v);
    
    /**
     * Compares field by field, null-safe: two nulls match, null against a value does not, and byte
     * arrays match by content, so equal salts held in different arrays still compare equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ChannelDef)) {
            return false;
        }
        ChannelDef that = (ChannelDef)o;
        String v0 = this.getName();
        String v1 = that.getName();
        if (v0 == null) {
            if (v1 != null) {
                return false;
            }
        } else if (!v0.equals(v1)) {
            return false;
        }
        String v2 = this.getDescription();
        String v3 = that.getDescription();
        if (v2 == null) {
            if (v3 != null) {
                return false;
            }
        } else if (!v2.equals(v3)) {
            return false;
        }
        byte[] v4 = this.getSalt();
        byte[] v5 = that.getSalt();
        if (v4 == null) {
            if (v5 != null) {
                return false;
            }
        } else if (!java.util.Arrays.equals(v4, v5)) {
            return false;
        }
        byte[] v6 = this.getPubKey();
        byte[] v7 = that.getPubKey();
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
        // deepHashCode hashes the arrays by content, which keeps equal objects at equal hashes.
        return java.util.Arrays.deepHashCode(new Object[] { getName(), getDescription(), getSalt(), getPubKey() });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        // A comma follows every field, including the last, e.g.
        // ChannelDef{Name:a,Description:b,Salt:[1, 2],PubKey:null,}.
        b.append("ChannelDef").append("{");
        b.append("Name:").append(getName()).append(",");
        b.append("Description:").append(getDescription()).append(",");
        b.append("Salt:").append(java.util.Arrays.toString(getSalt())).append(",");
        b.append("PubKey:").append(java.util.Arrays.toString(getPubKey())).append(",");
        return b.append("}").toString();
    }
}
