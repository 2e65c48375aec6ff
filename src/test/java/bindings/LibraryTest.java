/*
 * Checks the library-wide static functions of Bindings that need no client: version strings,
 * default parameter JSON, random secrets, the user-friendly error mapping and the signed NDF
 * download. The NDF test signs a small JSON document with a private key from the test resources.
 * It serves the document from a local HttpServer, so the download and the signature check run over
 * real HTTP.
 */
package bindings;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import org.junit.jupiter.api.Test;

class LibraryTest {
    static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void versionsNameTheStandInAndItsDependencies() {
        // The version must begin with three dot-separated numbers, e.g. "1.2.3-dev" matches; the
        // message argument shows the actual value when it fails.
        assertTrue(Bindings.getVersion().matches("\\d+\\.\\d+\\.\\d+.*"), Bindings.getVersion());
        assertNotEquals("unknown", Bindings.getGitVersion());
        assertTrue(Bindings.getDependencies().contains("jackson-databind v2."), Bindings.getDependencies());
    }

    @Test
    void defaultParamsAreJsonStructs() throws Exception {
        assertTrue(JSON.readTree(Bindings.getDefaultCMixParams()).has("NodeRegistrationMS"));
        assertEquals("e2e", JSON.readTree(Bindings.getDefaultE2EParams()).get("ServiceTag").asText());
        assertTrue(JSON.readTree(Bindings.getDefaultE2eFileTransferParams()).has("ServiceTag"));
        assertTrue(JSON.readTree(Bindings.getDefaultFileTransferParams()).get("MaxThroughput").asLong() > 0);
        assertTrue(JSON.readTree(Bindings.getDefaultSingleUseParams()).get("TimeoutMS").asLong() > 0);
    }

    @Test
    void secretsAreRandomBytesOfTheSize() {
        assertEquals(32, Bindings.generateSecret(32).length);
        // Two 16-byte draws colliding has a chance of 2^-128, so equal results mean the bytes are
        // not random.
        assertFalse(java.util.Arrays.equals(Bindings.generateSecret(16), Bindings.generateSecret(16)));
    }

    @Test
    void errorsMapToFriendlyMessages() throws Exception {
        Bindings.updateCommonErrors("{\"timed out\": \"The network is slow, try again\"}");
        // "round 4 timed out" contains the key "timed out", so the mapped text comes back instead
        // of the raw error.
        assertEquals("The network is slow, try again", Bindings.createUserFriendlyErrorMessage("round 4 timed out"));
        String other = Bindings.createUserFriendlyErrorMessage("disk full");
        // No key occurs in "disk full", so the result is UnrecognizedMessage, a colon and the raw
        // text; the next check requires that text to begin with UnrecognizedCode.
        assertEquals(Bindings.UnrecognizedMessage + ": disk full", other);
        assertTrue(other.startsWith(Bindings.UnrecognizedCode));
        // Malformed JSON must throw, and the mapping set before must still apply afterwards.
        assertThrows(Exception.class, () -> Bindings.updateCommonErrors("{not json"));
        assertEquals("The network is slow, try again", Bindings.createUserFriendlyErrorMessage("timed out"));
    }

    @Test
    void signedNdfIsDownloadedAndVerified() throws Exception {
        String cert = resource("ndf-cert.pem");
        // Removes the PEM armour lines and all whitespace, leaving only the base64 of the PKCS#8
        // key.
        String key = resource("ndf-key.pem").replaceAll("-----[A-Z ]+-----|\\s", "");
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key))));
        byte[] ndf = "{\"Nodes\":[]}".getBytes(StandardCharsets.UTF_8);
        signer.update(ndf);
        byte[] signature = signer.sign();
        // Port 0 lets the system pick a free port, which is read back to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Both routes carry the one signature made over the /ndf bytes, so the Data served at
        // /forged cannot verify.
        for (Map.Entry<String, byte[]> e : Map.of("/ndf", ndf, "/forged", "{\"Nodes\":[1]}".getBytes()).entrySet()) {
            // Jackson writes the byte arrays as base64 strings in the JSON body.
            byte[] body = JSON.writeValueAsBytes(Map.of("Data", e.getValue(), "Signature", signature));
            server.createContext(e.getKey(), x -> {
                x.sendResponseHeaders(200, body.length);
                x.getResponseBody().write(body);
                x.close();
            });
        }
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertArrayEquals(ndf, Bindings.downloadAndVerifySignedNdfWithUrl(base + "/ndf", cert));
            assertThrows(Exception.class, () -> Bindings.downloadAndVerifySignedNdfWithUrl(base + "/forged", cert));
            // A string that is not a certificate must fail, and a path with no context gets a 404
            // from HttpServer, which must also throw.
            assertThrows(Exception.class, () -> Bindings.downloadAndVerifySignedNdfWithUrl(base + "/ndf", "not a cert"));
            assertThrows(Exception.class, () -> Bindings.downloadAndVerifySignedNdfWithUrl(base + "/missing", cert));
        } finally {
            // Runs in finally so the server's port is released even when an assertion fails.
            server.stop(0);
        }
    }

    static String resource(String name) throws Exception {
        return new String(LibraryTest.class.getResourceAsStream("/" + name).readAllBytes(), StandardCharsets.UTF_8);
    }
}
