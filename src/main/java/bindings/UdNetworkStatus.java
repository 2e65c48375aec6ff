/*
 * Supplies a numeric user discovery network status, such as the constants tests pass.
 */
package bindings;

public interface UdNetworkStatus {
    public long udNetworkStatus();
}
