/*
 * Callback interface whose three methods share one signature: a contact, a reception ID, a session
 * ID and a round ID.
 */
package bindings;

public interface AuthCallbacks {
	public void confirm(byte[] contact, byte[] receptionId, long sessionId, long roundId);
	public void request(byte[] contact, byte[] receptionId, long sessionId, long roundId);
	public void reset(byte[] contact, byte[] receptionId, long sessionId, long roundId);
}
