/*
 * Proxy for a Go-side object that holds a boolean, a string and a byte array. All three are read
 * and written through native calls keyed by refnum. Construction registers the proxy with Seq.
 * equals, hashCode and toString are built from the live getter values, so the Go object is queried
 * on every call.
 */
package bindings;

import go.Seq;

import java.util.Arrays;

public final class NotificationReport implements Seq.Proxy {
    static { Bindings.touch(); }
    private final int refnum;
    
    @Override public final int incRefnum() {
		Seq.incGoRef(refnum, this);
		return refnum;
	}
    
    /**
     * Adopts an existing Go object by refnum instead of creating one.
     */
    NotificationReport(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    // Creates a new Go-side object and tracks its reference
    public NotificationReport() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    private static native int __New();

    public final native boolean getForMe();
    public final native void setForMe(boolean v);

    public final native String getType();
    public final native void setType(String v);

    public final native byte[] getSource();
    public final native void setSource(byte[] v);

    // Returns true if this object is equal to the given object.
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof NotificationReport)) {
            return false;
        }
        NotificationReport that = (NotificationReport) o;
        
        // The primitive boolean is checked first, since it is the cheapest test.
        if (getForMe() != that.getForMe()) {
            return false;
        }
        
        String typeThis = getType();
        String typeThat = that.getType();
        if (typeThis == null) {
            if (typeThat != null) {
                return false;
            }
        } else if (!typeThis.equals(typeThat)) {
            return false;
        }
        
        // Source is compared by array content; a null matches only null.
        byte[] sourceThis = getSource();
        byte[] sourceThat = that.getSource();
        if (sourceThis == null) {
            if (sourceThat != null) {
                return false;
            }
        } else if (!Arrays.equals(sourceThis, sourceThat)) {
            return false;
        }
        return true;
    }

    // Hash of all the field values.
    @Override
    public int hashCode() {
        // Worked value: with ForMe false, Type null and Source null, Boolean false hashes to 1237,
        // giving 1268, then 39308, then 1218548.
        return Arrays.deepHashCode(new Object[]{getForMe(), getType(), getSource()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("NotificationReport").append("{");
        // With default values the output is
        // NotificationReport{ForMe:false,Type:null,Source:null,}, including the trailing comma.
        b.append("ForMe:").append(getForMe()).append(",");
        b.append("Type:").append(getType()).append(",");
        b.append("Source:").append(Arrays.toString(getSource())).append(",");
        return b.append("}").toString();
    }
}
