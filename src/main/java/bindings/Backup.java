/*
 * Java handle to a Go-side backup object. The int refnum names that object, and both constructors
 * register the handle with Seq, which ties the Go value's lifetime to this Java proxy. Instances
 * come from __New() or from a refnum supplied by native code, as when Bindings.initializeBackup or
 * resumeBackup returns one. The native methods then act on that same Go object.
 */
package bindings;

import go.Seq;

import java.util.Arrays;

public final class Backup implements Seq.Proxy {
    static { Bindings.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
    
    Backup(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Backup() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    /**
     * Adds the given JSON to the backup.
     */
    public native void addJson(String userJson);
    
    /**
     * Checks if the backup is running.
     */
    public native boolean isBackupRunning();
    
    /**
     * Stops the backup.
     */
    public native void stopBackup() throws Exception;
    
    @Override
    public boolean equals(Object o) {
        // Only the type is checked, so any two non-null Backup objects compare equal.
        if (o == null || !(o instanceof Backup)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // Arrays.hashCode of an empty array is 1, so every Backup hashes to 1, which stays
        // consistent with equals treating all instances as equal.
        return Arrays.hashCode(new Object[]{});
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Backup").append("{");
        return b.append("}").toString();
    }
}
