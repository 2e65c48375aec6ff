package bindings;

/**
 * Exposes a native object whose public constructor passes a long and two callback objects
 * unchanged to __NewGroupChat and registers the returned handle with go.Seq. Its operations are
 * native methods: getGroup returns a Group wrapper, while most others take or return byte arrays
 * and can throw.
 */
public final class GroupChat implements go.Seq.Proxy {
    static { Bindings.touch(); }
    
    public   final int incRefnum() {go.Seq.incGoRef(refnum, this); return refnum; }

    public GroupChat(long e2eID, GroupRequest requestFunc, GroupChatProcessor processor) {
        this.refnum = __NewGroupChat(e2eID, requestFunc, processor);
        go.Seq.trackGoRef(refnum, this);
    }
    
    private static native int __NewGroupChat(long e2eID, GroupRequest requestFunc, GroupChatProcessor processor);
    
    
    /**
     * Wraps an existing handle without creating a native object; refnum is set before tracking.
     */
    GroupChat(int refnum) { this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }
    
    private final int refnum;
    
    public native Group getGroup(byte[] groupID) throws Exception;
    public native byte[] getGroups() throws Exception;
    public native void joinGroup(byte[] group) throws Exception;
    public native void leaveGroup(byte[] groupID) throws Exception;
    public native byte[] makeGroup(byte[] membership, byte[] message, byte[] name) throws Exception;
    public native long numGroups();
    public native byte[] resendRequest(byte[] groupID) throws Exception;
    public native byte[] send(byte[] groupID, byte[] message, String tag) throws Exception;
    
    /**
     * Reads no state, so any two GroupChat objects are equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof GroupChat)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Always 1, so every instance shares one hash.
        return java.util.Arrays.hashCode(new Object[] { });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("GroupChat").append("{");
        return b.append("}").toString();
    }
}
