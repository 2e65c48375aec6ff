/*
 * Proxy for a Go-side object that holds a boolean, two longs and an Exception. Every field is a
 * native getter or setter keyed by refnum, and the constructors register the proxy with Seq.
 * equals, hashCode and toString rebuild their results from those getters on every call.
 */
package bindings;

import go.Seq;

import java.util.Arrays;

public final class Progress implements Seq.Proxy {
    static { Bindings.touch(); }
    private final int refnum;
    
    @Override public final int incRefnum() {
		Seq.incGoRef(refnum, this);
		return refnum;
	}
    
    /**
     * Adopts an existing Go object by refnum instead of allocating one.
     */
    Progress(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    // Creates a new Go-side object and tracks its reference
    public Progress() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    private static native int __New();

    public final native boolean getCompleted();
    public final native void setCompleted(boolean v);

    public final native long getTransmitted();
    public final native void setTransmitted(long v);

    public final native long getTotal();
    public final native void setTotal(long v);

    /**
     * The Go error value is exposed as a Java Exception; equals and toString both handle it being
     * null.
     */
    public final native Exception getErr();
    public final native void setErr(Exception v);

    // Returns true if this object is equal to the given object.
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Progress)) {
            return false;
        }
        Progress that = (Progress) o;
        
        if (getCompleted() != that.getCompleted()) {
            return false;
        }
        
        if (getTransmitted() != that.getTransmitted()) {
            return false;
        }
        
        if (getTotal() != that.getTotal()) {
            return false;
        }
        
        // Throwable inherits Object.equals, so unless the Exception subclass overrides it, two
        // errors match only when they are the same instance.
        Exception errThis = getErr();
        Exception errThat = that.getErr();
        if (errThis == null) {
            if (errThat != null) {
                return false;
            }
        } else if (!errThis.equals(errThat)) {
            return false;
        }
        return true;
    }

    // Hash of all the field values.
    @Override
    public int hashCode() {
        // Arrays.hashCode is enough because no field is an array. With false, 0, 0 and null, the
        // hash goes 1268, 39308, 1218548, then 37774988.
        return Arrays.hashCode(new Object[]{getCompleted(), getTransmitted(), getTotal(), getErr()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Progress").append("{");
        b.append("Completed:").append(getCompleted()).append(",");
        b.append("Transmitted:").append(getTransmitted()).append(",");
        b.append("Total:").append(getTotal()).append(",");
        // The error is appended through its toString, or as null.
        b.append("Err:").append(getErr()).append(",");
        return b.append("}").toString();
    }
}
