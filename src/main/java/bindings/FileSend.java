package bindings;

/**
 * Holds a native record of two strings and two byte arrays behind the handle refnum, which both
 * constructors register with go.Seq. Accessors are native calls, so equals, hashCode and toString
 * read the current values through them, in the same order each time: name, type, preview,
 * contents.
 */
public final class FileSend implements go.Seq.Proxy {
    static { Bindings.touch(); }
    
    /**
     * Passes this handle and this object to go.Seq.incGoRef and returns the handle.
     */
    public   final int incRefnum() {go.Seq.incGoRef(refnum, this); return refnum; }

    FileSend(int refnum) { this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }
    
    public FileSend() {
        this.refnum = __New();
        go.Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    private final int refnum;
    
    public final native String getName();
    public final native void setName(String v);
    public final native String getType();
    public final native void setType(String v);
    public final native byte[] getPreview();
    public final native void setPreview(byte[] v);
    public final native byte[] getContents();
    public final native void setContents(byte[] v);
    
    /**
     * Null-safe comparison of each field: two nulls match, null against a value does not, and byte
     * arrays are compared by content with Arrays.equals, so copies of the same bytes compare
     * equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof FileSend)) {
            return false;
        }
        FileSend that = (FileSend)o;
        String v0 = this.getName();
        String v1 = that.getName();
        if (v0 == null) {
            if (v1 != null) {
                return false;
            }
        } else if (!v0.equals(v1)) {
            return false;
        }
        String v2 = this.getType();
        String v3 = that.getType();
        if (v2 == null) {
            if (v3 != null) {
                return false;
            }
        } else if (!v2.equals(v3)) {
            return false;
        }
        byte[] v4 = this.getPreview();
        byte[] v5 = that.getPreview();
        if (v4 == null) {
            if (v5 != null) {
                return false;
            }
        } else if (!java.util.Arrays.equals(v4, v5)) {
            return false;
        }
        byte[] v6 = this.getContents();
        byte[] v7 = that.getContents();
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
        // deepHashCode hashes the two arrays by content, so objects that equals accepts get the
        // same hash.
        return java.util.Arrays.deepHashCode(new Object[] { getName(), getType(), getPreview(), getContents() });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        // A comma follows the last field too, e.g.
        // FileSend{Name:n,Type:t,Preview:[1],Contents:null,}.
        b.append("FileSend").append("{");
        b.append("Name:").append(getName()).append(",");
        b.append("Type:").append(getType()).append(",");
        b.append("Preview:").append(java.util.Arrays.toString(getPreview())).append(",");
        b.append("Contents:").append(java.util.Arrays.toString(getContents())).append(",");
        return b.append("}").toString();
    }
}
