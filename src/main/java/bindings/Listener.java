/*
 * Callback that receives raw message bytes and reports its name.
 */
package bindings;

public interface Listener {
    void hear(byte[] message);
    String name();
}
