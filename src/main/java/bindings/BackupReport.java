/*
 * Java handle to a Go-side report holding one String field, Params, reached only through the
 * native getter and setter. The refnum constructor wraps an object made by native code, and the
 * no-argument constructor asks Go for a new one through __New(). equals, hashCode and toString all
 * read Params through the native getter on each call, so they reflect the current Go-side value.
 */
package bindings;

import go.Seq;

import java.util.Arrays;

/**
 * BackupReport holds the parameters reported by a backup.
 */
public final class BackupReport implements Seq.Proxy {
    static { Bindings.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
    
    BackupReport(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public BackupReport() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public final native String getParams();
    
    public final native void setParams(String s);
    
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof BackupReport)) {
            return false;
        }
        // Two null Params count as equal; a null on one side only makes them unequal, and
        // otherwise String.equals decides.
        BackupReport that = (BackupReport)o;
        String pParams = getParams();
        String qParams = that.getParams();
        if (pParams == null) {
            if (qParams != null) {
                return false;
            }
        } else if (!pParams.equals(qParams)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // One-element hash: 31 plus the String's hash, or 31 when Params is null; for Params "a"
        // the result is 31 + 97 = 128.
        return Arrays.hashCode(new Object[]{getParams()});
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("BackupReport").append("{");
        // For Params "x" this yields BackupReport{Params:x,} with a trailing comma; a null Params
        // prints as "null".
        b.append("Params:").append(getParams()).append(",");
        return b.append("}").toString();
    }
}
