/*
 * Bindings.listen returns this handle, and calling stop ends that single-use listening.
 */
package bindings;

public interface Stopper {
    public void stop();
}
