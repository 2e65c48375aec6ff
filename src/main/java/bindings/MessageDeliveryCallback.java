/*
 * Reports a round outcome as delivered and timed-out flags, plus result bytes.
 */
package bindings;

public interface MessageDeliveryCallback {
    public void eventCallback(boolean delivered, boolean timedOut, byte[] roundResults);
}
