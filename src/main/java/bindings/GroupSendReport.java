/*
 * Proxy for a Go-side object that holds a string, a long and a byte array. Each accessor is a
 * native call keyed by refnum, and both constructors register the proxy with Seq. marshal has the
 * Go side serialise the object into bytes and throws on failure. equals, hashCode and toString
 * fetch every field through the getters, in the order String, long, byte array.
 */
package bindings;

import go.Seq;

import java.util.Arrays;

public final class GroupSendReport implements Seq.Proxy {
    static { Bindings.touch(); }
    private final int refnum;
    
    @Override public final int incRefnum() {
		Seq.incGoRef(refnum, this);
		return refnum;
	}
    
    /**
     * Adopts an existing Go object by refnum instead of allocating one.
     */
    GroupSendReport(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    // Creates a new Go-side object and tracks its reference
    public GroupSendReport() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    private static native int __New();

    public final native String getRoundURL();
    public final native void setRoundURL(String v);

    public final native long getTimestamp();
    public final native void setTimestamp(long v);

    public final native byte[] getMessageID();
    public final native void setMessageID(byte[] v);

    /**
     * Native call; errors from the Go side are raised as Exception.
     */
    public native byte[] marshal() throws Exception;

    // Returns true if this object is equal to the given object.
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof GroupSendReport)) {
            return false;
        }
        GroupSendReport that = (GroupSendReport) o;
        
        // The string field is compared first, then the long, then the array; the first difference
        // returns false, and a null string matches only null.
        String roundURLThis = getRoundURL();
        String roundURLThat = that.getRoundURL();
        if (roundURLThis == null) {
            if (roundURLThat != null) {
                return false;
            }
        } else if (!roundURLThis.equals(roundURLThat)) {
            return false;
        }
        
        if (getTimestamp() != that.getTimestamp()) {
            return false;
        }
        
        byte[] messageIDThis = getMessageID();
        byte[] messageIDThat = that.getMessageID();
        if (messageIDThis == null) {
            if (messageIDThat != null) {
                return false;
            }
        } else if (!Arrays.equals(messageIDThis, messageIDThat)) {
            return false;
        }
        return true;
    }

    // Hash of all the field values.
    @Override
    public int hashCode() {
        // deepHashCode hashes MessageID by content, which matches the Arrays.equals test in
        // equals. Timestamp is boxed to Long.
        return Arrays.deepHashCode(new Object[]{getRoundURL(), getTimestamp(), getMessageID()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("GroupSendReport").append("{");
        // A null RoundURL prints as null, and the output keeps a comma before the closing brace.
        b.append("RoundURL:").append(getRoundURL()).append(",");
        b.append("Timestamp:").append(getTimestamp()).append(",");
        b.append("MessageID:").append(Arrays.toString(getMessageID())).append(",");
        return b.append("}").toString();
    }
}
