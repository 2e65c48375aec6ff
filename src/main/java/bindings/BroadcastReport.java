/*
 * Java handle to a Go-side broadcast report whose one String field, RoundURL, is read and written
 * through native accessors. The refnum constructor wraps an object supplied by native code, and
 * the public constructor creates one through __New(). marshal serializes the report on the Go
 * side. equals, hashCode and toString go through the native getter on every call, so they follow
 * the current Go-side value.
 */
package bindings;

import go.Seq;

import java.util.Arrays;

public final class BroadcastReport implements Seq.Proxy {
    static { Bindings.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
    
    BroadcastReport(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public BroadcastReport() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    /**
     * Returns the URL of the round.
     */
    public final native String getRoundURL();
    
    public final native void setRoundURL(String s);
    
    /**
     * Marshals the report.
     */
    public native byte[] marshal() throws Exception;

    
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof BroadcastReport)) {
            return false;
        }
        // Two null URLs count as equal, a null on one side only makes them unequal, and otherwise
        // String.equals decides.
        BroadcastReport that = (BroadcastReport)o;
        String pRoundURL = getRoundURL();
        String qRoundURL = that.getRoundURL();
        if (pRoundURL == null) {
            if (qRoundURL != null) {
                return false;
            }
        } else if (!pRoundURL.equals(qRoundURL)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // The result is 31 plus the String's hash, or 31 when RoundURL is null; for "r" it is 31 +
        // 114 = 145.
        return Arrays.hashCode(new Object[]{getRoundURL()});
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("BroadcastReport").append("{");
        // For RoundURL "u" this yields BroadcastReport{RoundURL:u,}, keeping the trailing comma.
        b.append("RoundURL:").append(getRoundURL()).append(",");
        return b.append("}").toString();
    }
}
