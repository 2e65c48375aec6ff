/*
 * Receives a single-use transmission's response report, or the error that ended it.
 */
package bindings;

public interface SingleUseResponse {
    public void callback(byte[] responseReport, Exception err);
}
