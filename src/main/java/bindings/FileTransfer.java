package bindings;

/**
 * Exposes a native object through the handle refnum, which the public constructor gets from __New
 * and the package-private one wraps, with go.Seq tracking it in both cases. Its operations are
 * native methods; four return long values and take no arguments, and the rest take byte arrays and
 * can throw. Two registration methods and send take a progress callback object and a long period.
 */
public final class FileTransfer implements go.Seq.Proxy {
    static { Bindings.touch(); }
    
    public   final int incRefnum() {go.Seq.incGoRef(refnum, this); return refnum; }

    FileTransfer(int refnum) { this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }
    
    public FileTransfer() {
        this.refnum = __New();
        go.Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    private final int refnum;
    
    public native void closeSend(byte[] transferID) throws Exception;
    public native long maxFileNameLen();
    public native long maxFileSize();
    public native long maxFileTypeLen();
    public native long maxPreviewSize();
    public native byte[] receive(byte[] fileInfo) throws Exception;
    public native void registerReceivedProgressCallback(byte[] transferID, FileTransferReceiveProgressCallback progressCB, long period) throws Exception;
    public native void registerSentProgressCallback(byte[] transferID, FileTransferSentProgressCallback progressCB, long period) throws Exception;
    public native byte[] send(byte[] payload, byte[] recipientID, float retry, FileTransferSentProgressCallback progressCB, long period) throws Exception;
    
    /**
     * Compares no state: any two FileTransfer objects are equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof FileTransfer)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Constant 1, the hash of an empty array.
        return java.util.Arrays.hashCode(new Object[] { });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("FileTransfer").append("{");
        return b.append("}").toString();
    }
}
