/*
 * Single-method callback interface taking a boolean network health flag.
 */
package bindings;

public interface NetworkHealthCallback {
    public void callback(boolean healthy);
}
