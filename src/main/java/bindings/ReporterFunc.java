/*
 * Callback receiving a payload byte array together with a possible exception.
 */
package bindings;

public interface ReporterFunc {
    public void report(byte[] payload, Exception err);
}
