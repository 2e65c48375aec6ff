package bindings;

/**
 * Exposes a native object through the handle refnum: __New makes a fresh one for the public
 * constructor, the package-private constructor wraps an existing one, and both register it with
 * go.Seq. All of its operations are native methods; most take or return byte arrays, several
 * accept callback or processor objects, and many declare Exception for failures raised natively.
 * No state is kept on the Java side beyond the handle.
 */
public final class E2e implements go.Seq.Proxy {
    static { Bindings.touch(); }
    
    /**
     * Increments the go.Seq reference count for the handle and returns the handle itself.
     */
    public   final int incRefnum() {go.Seq.incGoRef(refnum, this); return refnum; }

    /**
     * refnum is assigned before trackGoRef, which needs the final value.
     */
    E2e(int refnum) { this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }
    
    public E2e() {
        this.refnum = __New();
        go.Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    private final int refnum;
    
    public native void addPartnerCallback(byte[] partnerID, AuthCallbacks cb) throws Exception;
    public native void addService(String tag, Processor newProcessor) throws Exception;
    public native void callAllReceivedRequests();
    public native long confirm(byte[] partnerID) throws Exception;
    public native void deleteAllRequests() throws Exception;
    public native void deletePartnerCallback(byte[] partnerID) throws Exception;
    public native void deleteReceiveRequests() throws Exception;
    public native void deleteRequest(byte[] partnerID) throws Exception;
    public native void deleteSentRequests() throws Exception;
    public native long firstPartitionSize();
    public native byte[] getAllPartnerIDs() throws Exception;
    public native byte[] getContact();
    public native byte[] getHistoricalDHPrivkey() throws Exception;
    public native byte[] getHistoricalDHPubkey() throws Exception;
    public native long getID();
    public native byte[] getReceivedRequest(byte[] partnerID) throws Exception;
    public native byte[] getReceptionID();
    public native String getUdAddressFromNdf();
    public native byte[] getUdCertFromNdf();
    public native byte[] getUdContactFromNdf() throws Exception;
    public native boolean hasAuthenticatedChannel(byte[] partnerID) throws Exception;
    public native long partitionSize(long payloadIndex);
    public native long payloadSize();
    public native void registerListener(byte[] senderID, long messageType, Listener newListener) throws Exception;
    public native void removeService(String tag) throws Exception;
    public native long replayConfirm(byte[] partnerID) throws Exception;
    public native long request(byte[] partnerContact, byte[] myContact) throws Exception;
    public native long reset(byte[] partnerID) throws Exception;
    public native long secondPartitionSize();
    public native byte[] sendE2E(long messageType, byte[] recipientID, byte[] payload, byte[] e2eParams) throws Exception;
    public native boolean verifyOwnership(byte[] receivedContact, byte[] verifiedContact, long e2eID) throws Exception;
    
    /**
     * Any non-null E2e equals any other E2e, regardless of handle, since no state is compared.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof E2e)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Hash of an empty array, always 1 for every instance, consistent with equals.
        return java.util.Arrays.hashCode(new Object[] { });
    }
    
    @Override public String toString() {
        // Prints E2e{} with no fields.
        StringBuilder b = new StringBuilder();
        b.append("E2e").append("{");
        return b.append("}").toString();
    }
}
