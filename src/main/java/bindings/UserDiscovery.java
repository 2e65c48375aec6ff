package bindings;

/**
 * Proxy of the native user discovery manager; it holds only its handle.
 */
public final class UserDiscovery implements go.Seq.Proxy {
    static { Bindings.touch(); }
    
    public   final int incRefnum() {go.Seq.incGoRef(refnum, this); return refnum; }

    UserDiscovery(int refnum) { this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }
    
    private final int refnum;
}
