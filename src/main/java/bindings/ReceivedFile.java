/*
 * Proxy for a Go-side object that holds three byte arrays, two strings and a long size. Each
 * accessor is a native call keyed by refnum, and both constructors register the proxy with Seq.
 * equals checks the fields in declaration order and stops at the first mismatch. hashCode and
 * toString read the same six getters, so all three methods reflect the Go object's current state.
 */
package bindings;

import go.Seq;

import java.util.Arrays;

public final class ReceivedFile implements Seq.Proxy {
    static { Bindings.touch(); }
    /**
     * Final handle to the Go object that every native accessor operates on.
     */
    private final int refnum;
    
    /**
     * Seq.Proxy hook: adds a Go-side reference for this proxy and returns its refnum.
     */
    @Override public final int incRefnum() {
		Seq.incGoRef(refnum, this);
		return refnum;
	}
    
    /**
     * Adopts an existing Go object by refnum rather than creating one.
     */
    ReceivedFile(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    // Creates a new Go-side object and tracks its reference
    public ReceivedFile() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    /**
     * Asks the Go side to allocate a new object and returns its refnum.
     */
    private static native int __New();

    public final native byte[] getTransferID();
    public final native void setTransferID(byte[] v);

    public final native byte[] getSenderID();
    public final native void setSenderID(byte[] v);

    public final native byte[] getPreview();
    public final native void setPreview(byte[] v);

    public final native String getName();
    public final native void setName(String v);

    public final native String getType();
    public final native void setType(String v);

    public final native long getSize();
    public final native void setSize(long v);

    // Returns true if this object is equal to the given object.
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ReceivedFile)) {
            return false;
        }
        ReceivedFile that = (ReceivedFile) o;
        
        // The three array fields are compared by content with Arrays.equals; a null matches only
        // null.
        byte[] transferIDThis = getTransferID();
        byte[] transferIDThat = that.getTransferID();
        if (transferIDThis == null) {
            if (transferIDThat != null) {
                return false;
            }
        } else if (!Arrays.equals(transferIDThis, transferIDThat)) {
            return false;
        }
        
        byte[] senderIDThis = getSenderID();
        byte[] senderIDThat = that.getSenderID();
        if (senderIDThis == null) {
            if (senderIDThat != null) {
                return false;
            }
        } else if (!Arrays.equals(senderIDThis, senderIDThat)) {
            return false;
        }
        
        byte[] previewThis = getPreview();
        byte[] previewThat = that.getPreview();
        if (previewThis == null) {
            if (previewThat != null) {
                return false;
            }
        } else if (!Arrays.equals(previewThis, previewThat)) {
            return false;
        }
        
        // The strings use String.equals, so comparison is case-sensitive, and a null matches only
        // null.
        String nameThis = getName();
        String nameThat = that.getName();
        if (nameThis == null) {
            if (nameThat != null) {
                return false;
            }
        } else if (!nameThis.equals(nameThat)) {
            return false;
        }
        
        String typeThis = getType();
        String typeThat = that.getType();
        if (typeThis == null) {
            if (typeThat != null) {
                return false;
            }
        } else if (!typeThis.equals(typeThat)) {
            return false;
        }
        
        // Size is a primitive long, compared last.
        if (getSize() != that.getSize()) {
            return false;
        }
        return true;
    }

    // Hash of all the field values.
    @Override
    public int hashCode() {
        // deepHashCode hashes the three arrays by content and boxes Size to Long, which keeps the
        // hash consistent with equals.
        return Arrays.deepHashCode(new Object[]{getTransferID(), getSenderID(), getPreview(), getName(), getType(), getSize()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ReceivedFile").append("{");
        // Arrays print as signed decimals and null as null. For example, TransferID {5} with the
        // rest null or 0 gives
        // ReceivedFile{TransferID:[5],SenderID:null,Preview:null,Name:null,Type:null,Size:0,}.
        b.append("TransferID:").append(Arrays.toString(getTransferID())).append(",");
        b.append("SenderID:").append(Arrays.toString(getSenderID())).append(",");
        b.append("Preview:").append(Arrays.toString(getPreview())).append(",");
        b.append("Name:").append(getName()).append(",");
        b.append("Type:").append(getType()).append(",");
        b.append("Size:").append(getSize()).append(",");
        return b.append("}").toString();
    }
}
