// Stand-in for the Go package behind the proxies (the native half, not part of this project):
// its package-level functions, as statics called by go.Seq for bindings.Bindings' natives.
package go.bindings;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.PackageVersion;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public final class Bindings {
    static final ObjectMapper JSON = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    static final SecureRandom RANDOM = new SecureRandom();
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final Properties VERSION = new Properties();
    private static volatile String dashboardURL = "https://dashboard.invalid";
    private static volatile Map<String, String> commonErrors = new LinkedHashMap<>();

    /** cMix params: how long the network follower takes to register with the NDF's nodes. */
    public static final class CMixParams {
        public long NodeRegistrationMS = 50;
    }

    /** E2E params: the service tag that E2E messages travel under. */
    public static final class E2EParams {
        public String ServiceTag = "e2e";
    }

    /** E2E file transfer params: the service tag that file parts travel under. */
    public static final class E2eFileTransferParams {
        public String ServiceTag = "fileTransfer";
    }

    /** File transfer params: bytes a second that a send's parts are paced to. */
    public static final class FileTransferParams {
        public long MaxThroughput = 150_000;
    }

    /** Single-use params: how long a request waits for its response. */
    public static final class SingleUseParams {
        public long TimeoutMS = 10_000;
    }

    private Bindings() {}

    public static void _init() throws Exception {
        try (InputStream in = Bindings.class.getResourceAsStream("version.properties")) {
            if (in != null) {
                VERSION.load(in);
            }
        }
    }

    public static String getVersion() {
        return VERSION.getProperty("version", "unknown");
    }

    public static String getGitVersion() {
        return VERSION.getProperty("git", "unknown");
    }

    public static String getDependencies() {
        return "com.fasterxml.jackson.core/jackson-databind v" + PackageVersion.VERSION + "\n";
    }

    public static byte[] getDefaultCMixParams() throws Exception {
        return JSON.writeValueAsBytes(new CMixParams());
    }

    public static byte[] getDefaultE2EParams() throws Exception {
        return JSON.writeValueAsBytes(new E2EParams());
    }

    public static byte[] getDefaultE2eFileTransferParams() throws Exception {
        return JSON.writeValueAsBytes(new E2eFileTransferParams());
    }

    public static byte[] getDefaultFileTransferParams() throws Exception {
        return JSON.writeValueAsBytes(new FileTransferParams());
    }

    public static byte[] getDefaultSingleUseParams() throws Exception {
        return JSON.writeValueAsBytes(new SingleUseParams());
    }

    public static byte[] generateSecret(long size) {
        byte[] secret = new byte[(int) size];
        RANDOM.nextBytes(secret);
        return secret;
    }

    public static void setDashboardURL(String url) {
        dashboardURL = url;
    }

    static String roundURL(long round) {
        return dashboardURL + "/rounds/" + round;
    }

    public static void updateCommonErrors(String json) throws Exception {
        commonErrors = JSON.readValue(json, JSON.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, String.class));
    }

    public static String createUserFriendlyErrorMessage(String err) {
        for (Map.Entry<String, String> e : commonErrors.entrySet()) {
            if (err.contains(e.getKey())) {
                return e.getValue();
            }
        }
        return bindings.Bindings.UnrecognizedMessage + ": " + err;
    }

    public static byte[] downloadAndVerifySignedNdfWithUrl(String url, String cert) throws Exception {
        JsonNode signed = JSON.readTree(http("GET", url, null, null));
        byte[] data = signed.get("Data").binaryValue();
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(cert.getBytes())));
        verifier.update(data);
        if (!verifier.verify(signed.get("Signature").binaryValue())) {
            throw new Exception("the NDF's signature does not verify with the certificate");
        }
        return data;
    }

    /** A real HTTP request; a status of 400 or more is an Exception. */
    static byte[] http(String method, String url, byte[] body, String authorization) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).method(method,
            body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        HttpResponse<byte[]> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        if (response.statusCode() >= 400) {
            throw new Exception(method + " " + url + ": HTTP status " + response.statusCode());
        }
        return response.body();
    }
}
