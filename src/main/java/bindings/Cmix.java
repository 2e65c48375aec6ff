/*
 * Exposes a native object through the handle refnum: the public constructor gets a new handle from
 * __New, the package-private one wraps an existing handle, and both register it with go.Seq. Every
 * operation is a native method, several taking callback objects or returning byte arrays, and
 * several declare Exception for failures raised on the native side.
 */
package bindings;

public final class Cmix implements go.Seq.Proxy {
    static { Bindings.touch(); }
    
    /**
     * Raises the go.Seq reference count for this handle and returns the same number.
     */
    public   final int incRefnum() {go.Seq.incGoRef(refnum, this); return refnum; }

    Cmix(int refnum) { this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }
    
    public Cmix() {
        this.refnum = __New();
        go.Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    private final int refnum;
    
    public native long addHealthCallback(NetworkHealthCallback cb);
    public native Connection connect(long e2eID, byte[] recipientContact, byte[] e2eParams) throws Exception;
    public native AuthenticatedConnection connectWithAuthentication(long e2eID, byte[] recipientContact, byte[] e2eParams) throws Exception;
    public native long getID();
    public native byte[] getNodeRegistrationStatus() throws Exception;
    public native byte[] getReceptionRegistrationValidationSignature();
    public native byte[] getRunningProcesses() throws Exception;
    public native boolean hasRunningProcessies();
    public native boolean isHealthy();
    public native byte[] makeLegacyReceptionIdentity() throws Exception;
    public native byte[] makeReceptionIdentity() throws Exception;
    public native long networkFollowerStatus();
    public native void registerClientErrorCallback(ClientError cb);
    public native void removeHealthCallback(long funcID);
    public native void startNetworkFollower(long timeoutMS) throws Exception;
    public native void stopNetworkFollower() throws Exception;
    public native void trackServices(TrackServicesCallback etrCallback);
    public native boolean waitForNetwork(long timeoutMS);
    public native void waitForRoundResult(byte[] roundList, MessageDeliveryCallback mdc, long timeoutMS) throws Exception;
    
    /**
     * Compares no state: any non-null Cmix equals any other Cmix, whatever handle each holds.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Cmix)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Hash of an empty array, which is always 1, so every instance hashes alike, as equals
        // requires.
        return java.util.Arrays.hashCode(new Object[] { });
    }
    
    @Override public String toString() {
        // Always prints Cmix{}, with no fields.
        StringBuilder b = new StringBuilder();
        b.append("Cmix").append("{");
        return b.append("}").toString();
    }
}
