/*
 * Proxy for a Go-side object that holds a byte-array id, a string and a long status. Every field
 * is read and written through native calls keyed by refnum. Construction registers the proxy with
 * Seq. marshal asks the Go side to serialise the object into bytes and throws if that fails.
 * equals, hashCode and toString read the current values through the getters.
 */
package bindings;

import go.Seq;

import java.util.Arrays;

public final class GroupReport implements Seq.Proxy {
    static { Bindings.touch(); }
    private final int refnum;
    
    @Override public final int incRefnum() {
		Seq.incGoRef(refnum, this);
		return refnum;
	}
    
    /**
     * Adopts an existing Go object by refnum rather than creating a new one.
     */
    GroupReport(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    // Creates a new Go-side object and tracks its reference
    public GroupReport() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    private static native int __New();

    public final native byte[] getId();
    public final native void setId(byte[] v);

    public final native String getRoundURL();
    public final native void setRoundURL(String v);

    public final native long getStatus();
    public final native void setStatus(long v);

    /**
     * Native call; a failure on the Go side surfaces here as a thrown Exception.
     */
    public native byte[] marshal() throws Exception;

    // Returns true if this object is equal to the given object.
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof GroupReport)) {
            return false;
        }
        GroupReport that = (GroupReport) o;
        
        // Id is compared by array content and RoundURL with String.equals. A null field matches
        // only null.
        byte[] idThis = getId();
        byte[] idThat = that.getId();
        if (idThis == null) {
            if (idThat != null) {
                return false;
            }
        } else if (!Arrays.equals(idThis, idThat)) {
            return false;
        }
        
        String roundURLThis = getRoundURL();
        String roundURLThat = that.getRoundURL();
        if (roundURLThis == null) {
            if (roundURLThat != null) {
                return false;
            }
        } else if (!roundURLThis.equals(roundURLThat)) {
            return false;
        }
        
        if (getStatus() != that.getStatus()) {
            return false;
        }
        return true;
    }

    // Hash of all the field values.
    @Override
    public int hashCode() {
        // Worked value: with id null, RoundURL null and status 0, the hash goes 31, then 961, then
        // 29791, because nulls and Long 0 hash to 0.
        return Arrays.deepHashCode(new Object[]{getId(), getRoundURL(), getStatus()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("GroupReport").append("{");
        b.append("Id:").append(Arrays.toString(getId())).append(",");
        // RoundURL is appended as is, so a null prints as null.
        b.append("RoundURL:").append(getRoundURL()).append(",");
        b.append("Status:").append(getStatus()).append(",");
        return b.append("}").toString();
    }
}
