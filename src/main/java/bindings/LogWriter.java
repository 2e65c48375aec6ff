/*
 * Receives one log line as text via Bindings.registerLogWriter.
 */
package bindings;

public interface LogWriter {
    public void log(String message);
}
