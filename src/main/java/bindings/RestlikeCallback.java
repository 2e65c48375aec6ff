/*
 * Callback receiving a payload byte array together with a possible exception.
 */
package bindings;

public interface RestlikeCallback {
    public void callback(byte[] payload, Exception err);
}
