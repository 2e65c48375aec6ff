/*
 * Callback receiving an error's source, message and trace as strings.
 */
package bindings;

public interface ClientError {
    public void report(String source, String message, String trace);
}
