package bindings;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/** Sets up clients for the tests: storage in a temporary folder, the test NDF. */
final class Clients {
    static final ObjectMapper JSON = new ObjectMapper();
    static final byte[] PASSWORD = "password".getBytes();

    static String ndf() throws Exception {
        return LibraryTest.resource("ndf.json");
    }

    static Cmix client(Path dir) throws Exception {
        Bindings.newCmix(ndf(), dir.toString(), PASSWORD, "regCode");
        return load(dir);
    }

    static Cmix load(Path dir) throws Exception {
        return Bindings.loadCmix(dir.toString(), PASSWORD, Bindings.getDefaultCMixParams());
    }

    /** A client with its follower running, logged in with its own identity. */
    static E2e online(Path dir, AuthCallbacks callbacks) throws Exception {
        Cmix c = client(dir);
        c.startNetworkFollower(1000);
        c.waitForNetwork(5000);
        return Bindings.login(c.getID(), callbacks, c.makeLegacyReceptionIdentity(), Bindings.getDefaultE2EParams());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
