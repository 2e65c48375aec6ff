/*
 * Wraps a Go-side object, identified by the int refnum, that holds four byte-array fields and a
 * long timestamp. No field data is kept in Java. Both constructors register the proxy with
 * Seq.trackGoRef, and every getter and setter is a native call that reads or writes the Go value.
 * equals, hashCode and toString each rebuild their result by calling those getters, so they
 * reflect the Go object's state at the moment of the call.
 */
package bindings;

import go.Seq;

import java.util.Arrays;

public final class GroupChatMessage implements Seq.Proxy {
    static { Bindings.touch(); }
    /**
     * Handle to the Go object; it is final, so a proxy keeps pointing at the same Go value for its
     * whole life.
     */
    private final int refnum;
    
    /**
     * Seq.Proxy hook: increments the Go-side reference held for this proxy and returns the same
     * refnum.
     */
    @Override public final int incRefnum() {
		Seq.incGoRef(refnum, this);
		return refnum;
	}
    
    /**
     * Adopts an existing Go object by its refnum instead of allocating one, then registers the
     * proxy with Seq.
     */
    GroupChatMessage(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    // Creates a new Go-side object and tracks its reference
    public GroupChatMessage() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    private static native int __New();

    public final native byte[] getGroupId();
    public final native void setGroupId(byte[] v);

    public final native byte[] getSenderId();
    public final native void setSenderId(byte[] v);

    public final native byte[] getMessageId();
    public final native void setMessageId(byte[] v);

    public final native byte[] getPayload();
    public final native void setPayload(byte[] v);

    public final native long getTimestamp();
    public final native void setTimestamp(long v);

    // Returns true if this object is equal to the given object.
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof GroupChatMessage)) {
            return false;
        }
        GroupChatMessage that = (GroupChatMessage) o;
        
        // Arrays are compared by content with Arrays.equals. Two nulls match, but a null and a
        // non-null do not. Fields are checked in declaration order, and the first mismatch returns
        // false.
        byte[] groupIdThis = getGroupId();
        byte[] groupIdThat = that.getGroupId();
        if (groupIdThis == null) {
            if (groupIdThat != null) {
                return false;
            }
        } else if (!Arrays.equals(groupIdThis, groupIdThat)) {
            return false;
        }
        
        byte[] senderIdThis = getSenderId();
        byte[] senderIdThat = that.getSenderId();
        if (senderIdThis == null) {
            if (senderIdThat != null) {
                return false;
            }
        } else if (!Arrays.equals(senderIdThis, senderIdThat)) {
            return false;
        }
        
        byte[] messageIdThis = getMessageId();
        byte[] messageIdThat = that.getMessageId();
        if (messageIdThis == null) {
            if (messageIdThat != null) {
                return false;
            }
        } else if (!Arrays.equals(messageIdThis, messageIdThat)) {
            return false;
        }
        
        byte[] payloadThis = getPayload();
        byte[] payloadThat = that.getPayload();
        if (payloadThis == null) {
            if (payloadThat != null) {
                return false;
            }
        } else if (!Arrays.equals(payloadThis, payloadThat)) {
            return false;
        }
        
        // Timestamp is a primitive long, so != compares values directly.
        if (getTimestamp() != that.getTimestamp()) {
            return false;
        }
        return true;
    }

    // Hash of all the field values.
    @Override
    public int hashCode() {
        // deepHashCode hashes each byte array by content and boxes the timestamp to Long, so
        // objects that are equal under equals get equal hashes.
        return Arrays.deepHashCode(new Object[]{getGroupId(), getSenderId(), getMessageId(), getPayload(), getTimestamp()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // Byte arrays print as signed decimals, and a comma is left before the closing brace. For
        // example, GroupId {1,-1} with the other fields null or 0 gives
        // GroupChatMessage{GroupId:[1,
        // -1],SenderId:null,MessageId:null,Payload:null,Timestamp:0,}.
        b.append("GroupChatMessage").append("{");
        b.append("GroupId:").append(Arrays.toString(getGroupId())).append(",");
        b.append("SenderId:").append(Arrays.toString(getSenderId())).append(",");
        b.append("MessageId:").append(Arrays.toString(getMessageId())).append(",");
        b.append("Payload:").append(Arrays.toString(getPayload())).append(",");
        b.append("Timestamp:").append(getTimestamp()).append(",");
        return b.append("}").toString();
    }
}
