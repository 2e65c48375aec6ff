package bindings;

import go.Seq;

import java.util.Arrays;

/**
 * Channel wraps a broadcast channel.
 */
public final class Channel implements Seq.Proxy, Stopper {
    static { Bindings.touch(); }
    
    /**
     * Handle for the Go channel. Because Channel is also a Stopper, it can be passed wherever a
     * Stopper is expected.
     */
    private final int refnum;
    
    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
    
    Channel(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Channel() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    /**
     * Broadcasts the payload to the channel.
     */
    public native byte[] broadcast(byte[] payload) throws Exception;
    
    /**
     * Broadcasts the payload to the channel using the given key.
     */
    public native byte[] broadcastAsymmetric(byte[] pk, byte[] payload) throws Exception;
    
    public native byte[] get() throws Exception;
    
    /**
     * The listener and method go to Go; method is a plain long, not an enum.
     */
    public native void listen(BroadcastListener cb, long method) throws Exception;
    
    /**
     * Returns the max payload size for an asymmetric broadcast.
     */
    public native long maxAsymmetricPayloadSize();
    
    /**
     * Returns the max payload size for a broadcast.
     */
    public native long maxPayloadSize();
    
    /**
     * Stopper's stop is carried out in Go, not in Java.
     */
    @Override
    public native void stop();
    

    
    @Override
    public boolean equals(Object o) {
        // No field is compared, so any two Channel objects are equal, and hashCode is always 1.
        if (o == null || !(o instanceof Channel)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{});
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Channel").append("{");
        return b.append("}").toString();
    }
}
