/*
 * Declares a single-method callback that receives one Group object.
 */
package bindings;

public interface GroupRequest {
    void callback(Group group);
}
