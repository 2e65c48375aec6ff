/*
 * Callback receiving a single-use callback report, or an exception instead.
 */
package bindings;

public interface SingleUseCallback {
    public void callback(byte[] callbackReport, Exception err);
}
