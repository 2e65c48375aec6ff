/*
 * Callback interface with one method that receives data bytes and an Exception.
 */
package bindings;

public interface BroadcastListener {
	public void callback(byte[] data, Exception err);
}
