/*
 * Java handle to a Go-side broadcast message with one byte[] field, Payload, reached through the
 * native getter and setter. Native code wraps an existing object through the refnum constructor,
 * and the public constructor creates a fresh one through __New(). marshal serializes it on the Go
 * side. equals, hashCode and toString compare and print Payload by content, not by array identity.
 */
package bindings;

import go.Seq;

import java.util.Arrays;

public final class BroadcastMessage implements Seq.Proxy {
    static { Bindings.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
    
    BroadcastMessage(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public BroadcastMessage() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public final native byte[] getPayload();
    
    public final native void setPayload(byte[] payload);
    
    /**
     * Marshals the message.
     */
    public native byte[] marshal() throws Exception;

    
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof BroadcastMessage)) {
            return false;
        }
        // Two null payloads are equal, a null on one side only is unequal, and otherwise
        // Arrays.equals compares element by element.
        BroadcastMessage that = (BroadcastMessage)o;
        byte[] pPayload = getPayload();
        byte[] qPayload = that.getPayload();
        if (pPayload == null) {
            if (qPayload != null) {
                return false;
            }
        } else if (!Arrays.equals(pPayload, qPayload)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // deepHashCode hashes the inner byte[] by content: payload {1, 2} gives inner 31*(31+1)+2
        // = 994, then 31 + 994 = 1025; a null payload gives 31.
        return Arrays.deepHashCode(new Object[]{getPayload()});
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("BroadcastMessage").append("{");
        // Arrays.toString prints the bytes, e.g. BroadcastMessage{Payload:[1, 2],}; a null payload
        // prints as "null".
        b.append("Payload:").append(Arrays.toString(getPayload())).append(",");
        return b.append("}").toString();
    }
}
