package bindings;

/**
 * Holds a native record of one long and three strings behind the handle refnum, which both
 * constructors register with go.Seq. Each accessor is a native call, and equals, hashCode and
 * toString read the four values live in the same order: priority, category, event type, details.
 */
public final class EventReport implements go.Seq.Proxy {
    static { Bindings.touch(); }
    
    public   final int incRefnum() {go.Seq.incGoRef(refnum, this); return refnum; }

    EventReport(int refnum) { this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }
    
    public EventReport() {
        this.refnum = __New();
        go.Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    private final int refnum;
    
    public final native long getPriority();
    public final native void setPriority(long v);
    public final native String getCategory();
    public final native void setCategory(String v);
    public final native String getEventType();
    public final native void setEventType(String v);
    public final native String getDetails();
    public final native void setDetails(String v);
    
    /**
     * Compares the primitive priority first with !=; each string is then compared null-safely,
     * where two nulls match and null against a value does not.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof EventReport)) {
            return false;
        }
        EventReport that = (EventReport)o;
        long v0 = this.getPriority();
        long v1 = that.getPriority();
        if (v0 != v1) {
            return false;
        }
        String v2 = this.getCategory();
        String v3 = that.getCategory();
        if (v2 == null) {
            if (v3 != null) {
                return false;
            }
        } else if (!v2.equals(v3)) {
            return false;
        }
        String v4 = this.getEventType();
        String v5 = that.getEventType();
        if (v4 == null) {
            if (v5 != null) {
                return false;
            }
        } else if (!v4.equals(v5)) {
            return false;
        }
        String v6 = this.getDetails();
        String v7 = that.getDetails();
        if (v6 == null) {
            if (v7 != null) {
                return false;
            }
        } else if (!v6.equals(v7)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Plain Arrays.hashCode is enough here because no element is an array; the long is boxed
        // to a Long, so priority 5 contributes Long.hashCode(5), which is 5.
        return java.util.Arrays.hashCode(new Object[] { getPriority(), getCategory(), getEventType(), getDetails() });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        // Output keeps a trailing comma, e.g.
        // EventReport{Priority:5,Category:c,EventType:t,Details:null,}, since append prints a null
        // string as null.
        b.append("EventReport").append("{");
        b.append("Priority:").append(getPriority()).append(",");
        b.append("Category:").append(getCategory()).append(",");
        b.append("EventType:").append(getEventType()).append(",");
        b.append("Details:").append(getDetails()).append(",");
        return b.append("}").toString();
    }
}
