// Stand-in for the Go AuthenticatedConnection of the native half: a Connection whose partner's
// identity was checked against its contact.
package go.bindings;

public class AuthenticatedConnection extends Connection {
    boolean authenticated;

    public boolean isAuthenticated() {
        return authenticated;
    }
}
