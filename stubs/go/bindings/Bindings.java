// Stand-in for the Go package behind the proxies (the native half, not part of this project):
// its package-level functions, as statics called by go.Seq for bindings.Bindings' natives.
package go.bindings;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.PackageVersion;
import bindings.AuthCallbacks;
import bindings.GroupChatProcessor;
import bindings.GroupRequest;
import bindings.LogWriter;
import bindings.ReceiveFileCallback;
import bindings.RestlikeCallback;
import bindings.SingleUseCallback;
import bindings.SingleUseResponse;
import bindings.UdLookupCallback;
import bindings.UdMultiLookupCallback;
import bindings.UdNetworkStatus;
import bindings.UdSearchCallback;
import bindings.UpdateBackupFunc;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class Bindings {
    static final ObjectMapper JSON = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    static final SecureRandom RANDOM = new SecureRandom();
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final Properties VERSION = new Properties();
    private static volatile String dashboardURL = "https://dashboard.invalid";
    private static volatile Map<String, String> commonErrors = new LinkedHashMap<>();
    private static final String[] LEVELS = {"TRACE", "DEBUG", "INFO", "WARN", "ERROR", "CRITICAL", "FATAL"};
    private static volatile int logLevel = 1;
    private static volatile LogWriter logWriter;
    private static volatile LogWriter grpcWriter;
    /** The notification server's registrations: tokens by reception ID (base64). */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final List<String> METHODS = List.of("GET", "POST", "PUT", "DELETE");
    /** Cmix and E2e objects by their getID(). */
    private static final Map<Long, Object> OBJECTS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong();

    /** A reception identity: a 32-byte ID and an X25519 key pair's encodings. */
    public static final class Identity {
        public byte[] ID;
        public byte[] DHKeyPrivate;
        public byte[] DHKeyPublic;
    }

    /** Type 0 username, 1 email, 2 phone. */
    public static final class Fact {
        public String Fact;
        public int Type;
    }

    public static final class Contact {
        public byte[] ID;
        public byte[] DhPubKey;
        public List<Fact> Facts = new ArrayList<>();
    }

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
        // This stub reports one fixed Jackson line, while the library's function lists its Go
        // module dependencies.
        return "com.fasterxml.jackson.core/jackson-databind v" + PackageVersion.VERSION + "\n";
    }

    public static byte[] getDefaultCMixParams() throws Exception {
        return json(new CMixParams());
    }

    public static byte[] getDefaultE2EParams() throws Exception {
        return json(new E2EParams());
    }

    public static byte[] getDefaultE2eFileTransferParams() throws Exception {
        return json(new E2eFileTransferParams());
    }

    public static byte[] getDefaultFileTransferParams() throws Exception {
        return json(new FileTransferParams());
    }

    public static byte[] getDefaultSingleUseParams() throws Exception {
        return json(new SingleUseParams());
    }

    public static byte[] generateSecret(long size) {
        byte[] secret = new byte[(int) size];
        RANDOM.nextBytes(secret);
        return secret;
    }

    public static void setDashboardURL(String url) {
        dashboardURL = url;
    }

    public static void logLevel(long level) throws Exception {
        if (level < -1 || level > 5) {
            throw new Exception("log level " + level + " is not in -1 (trace) to 5 (fatal)");
        }
        logLevel = (int) level;
    }

    public static void registerLogWriter(LogWriter writer) {
        logWriter = writer;
    }

    public static void enableGrpcLogs(LogWriter writer) {
        grpcWriter = writer;
    }

    /** Level 0 is DEBUG, 1 INFO. */
    static void log(int level, String text) {
        LogWriter w = logWriter;
        if (w != null && level >= logLevel) {
            w.log(LEVELS[level + 1] + ": " + text);
        }
    }

    static void grpcLog(String text) {
        LogWriter w = grpcWriter;
        if (w != null) {
            w.log(text);
        }
    }

    static long register(Object cmixOrE2e) {
        long id = IDS.incrementAndGet();
        OBJECTS.put(id, cmixOrE2e);
        return id;
    }

    static <T> T find(long id, Class<T> kind) throws Exception {
        Object o = OBJECTS.get(id);
        if (!kind.isInstance(o)) {
            throw new Exception("no " + kind.getSimpleName() + " with id " + id);
        }
        return kind.cast(o);
    }

    /** JSON of a value that always has one. */
    static byte[] json(Object value) {
        try {
            return JSON.writeValueAsBytes(value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs r on a thread of its own. */
    static void async(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits until done or the timeout; tells whether done. */
    static boolean await(BooleanSupplier done, long timeoutMS) {
        long end = System.currentTimeMillis() + timeoutMS;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            sleep(5);
        }
        return done.getAsBoolean();
    }

    static <T> List<T> list(byte[] json, Class<T> element) throws Exception {
        return JSON.readValue(json, JSON.getTypeFactory().constructCollectionType(List.class, element));
    }

    /** The entry under an ID's base64, else an Exception that names what is missing. */
    static <T> T get(Map<String, T> map, byte[] id, String missing) throws Exception {
        T t = map.get(b64(id));
        if (t == null) {
            throw new Exception(missing + " " + b64(id));
        }
        return t;
    }

    static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    static Identity newIdentity() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("X25519").generateKeyPair();
        Identity i = new Identity();
        i.ID = generateSecret(32);
        i.DHKeyPrivate = keys.getPrivate().getEncoded();
        i.DHKeyPublic = keys.getPublic().getEncoded();
        return i;
    }

    static Identity identity(byte[] json) throws Exception {
        Identity i = JSON.readValue(json, Identity.class);
        if (i.ID == null || i.DHKeyPublic == null || i.DHKeyPrivate == null) {
            throw new Exception("not a reception identity");
        }
        return i;
    }

    static Contact contact(byte[] json) throws Exception {
        Contact c = JSON.readValue(json, Contact.class);
        if (c.ID == null) {
            throw new Exception("not a contact");
        }
        return c;
    }

    public static void newCmix(String ndfJSON, String storageDir, byte[] password, String regCode) throws Exception {
        Cmix.Store s = new Cmix.Store();
        s.Identity = newIdentity();
        Cmix.create(ndfJSON, storageDir, password, regCode, s);
    }

    public static Cmix loadCmix(String storageDir, byte[] password, byte[] cMixParams) throws Exception {
        return Cmix.load(storageDir, password, cMixParams);
    }

    public static void storeReceptionIdentity(String key, byte[] identity, long clientId) throws Exception {
        Cmix c = find(clientId, Cmix.class);
        c.store.Identities.put(key, identity(identity));
        c.save();
    }

    public static byte[] loadReceptionIdentity(String key, long clientId) throws Exception {
        Identity i = find(clientId, Cmix.class).store.Identities.get(key);
        if (i == null) {
            throw new Exception("no reception identity stored under " + key);
        }
        return json(i);
    }

    public static E2e login(long clientId, AuthCallbacks callbacks, byte[] identity, byte[] e2eParams) throws Exception {
        return E2e.login(find(clientId, Cmix.class), callbacks, identity(identity), e2eParams, false);
    }

    public static E2e loginEphemeral(long clientId, AuthCallbacks callbacks, byte[] identity, byte[] e2eParams) throws Exception {
        return E2e.login(find(clientId, Cmix.class), callbacks, identity(identity), e2eParams, true);
    }

    public static byte[] getIDFromContact(byte[] contact) throws Exception {
        return contact(contact).ID;
    }

    public static byte[] getPubkeyFromContact(byte[] contact) throws Exception {
        return contact(contact).DhPubKey;
    }

    public static byte[] getFactsFromContact(byte[] contact) throws Exception {
        return json(contact(contact).Facts);
    }

    public static byte[] setFactsOnContact(byte[] contact, byte[] facts) throws Exception {
        Contact c = contact(contact);
        c.Facts = list(facts, Fact.class);
        return json(c);
    }

    public static Channel newBroadcastChannel(long clientId, byte[] channelJSON) throws Exception {
        return Channel.open(find(clientId, Cmix.class), channelJSON);
    }

    public static DummyTraffic newDummyTrafficManager(long clientId, long maxMessagesInBatch, long avgSendDeltaMS,
                                                      long randomRangeMS) throws Exception {
        if (maxMessagesInBatch < 1 || avgSendDeltaMS < 1) {
            throw new Exception("dummy traffic needs at least 1 message a batch and 1 ms between batches");
        }
        DummyTraffic d = new DummyTraffic();
        d.cmix = find(clientId, Cmix.class);
        d.maxMessagesInBatch = maxMessagesInBatch;
        d.avgSendDeltaMS = avgSendDeltaMS;
        d.randomRangeMS = randomRangeMS;
        return d;
    }

    /** What listen returns: the Go object behind a bindings.Stopper. */
    public static final class Listening {
        private final Runnable stop;

        Listening(Runnable stop) {
            this.stop = stop;
        }

        public void stop() {
            stop.run();
        }
    }

    public static Listening listen(long e2eID, String tag, SingleUseCallback cb) throws Exception {
        E2e e = find(e2eID, E2e.class);
        e.singleUse.put(tag, cb);
        return new Listening(() -> e.singleUse.remove(tag, cb));
    }

    public static byte[] transmitSingleUse(long e2eID, byte[] recipient, String payload, byte[] tag, byte[] params,
                                           SingleUseResponse response) throws Exception {
        E2e e = find(e2eID, E2e.class);
        SingleUseParams p = JSON.readValue(params, SingleUseParams.class);
        byte[] to = contact(recipient).ID;
        String t = new String(tag);
        byte[] replyTo = generateSecret(32);
        byte[] myContact = e.getContact();
        AtomicBoolean answered = new AtomicBoolean();
        long round = Network.send(to, t, payload.getBytes(), (r, rd) -> {
            if (r == null || !answered.compareAndSet(false, true)) {
                return;
            }
            SingleUseCallback cb = r.singleUse.get(t);
            if (cb == null) {
                e.cmix.callback("SingleUseResponse", () -> response.callback(null, new Exception("no one listens on tag " + t)));
                return;
            }
            byte[] request = json(Map.of("Partner", myContact, "Payload", payload.getBytes(), "ReceptionID", replyTo,
                "RoundsList", List.of(rd)));
            r.cmix.callback("SingleUseCallback", () -> cb.callback(request, null));
            Network.send(replyTo, t, new byte[0], (none, back) -> e.cmix.callback("SingleUseResponse", () ->
                response.callback(json(Map.of("Payload", new byte[0], "ReceptionID", replyTo, "RoundsList", List.of(back))), null)));
        });
        Network.THREAD.schedule(() -> {
            if (answered.compareAndSet(false, true)) {
                e.cmix.callback("SingleUseResponse", () -> response.callback(null, new Exception("no response on tag " + t)));
            }
        }, p.TimeoutMS, TimeUnit.MILLISECONDS);
        return json(Map.of("ReceptionID", replyTo, "RoundsList", List.of(round)));
    }

    public static GroupChat newGroupChat(long e2eID, GroupRequest requestCB, GroupChatProcessor processor) throws Exception {
        GroupChat g = new GroupChat();
        g.e2e = find(e2eID, E2e.class);
        g.requestCB = requestCB;
        g.processor = processor;
        g.e2e.groupChat = g;
        return g;
    }

    public static Group deserializeGroup(byte[] serializedGroup) throws Exception {
        return Group.deserialize(serializedGroup);
    }

    public static FileTransfer initFileTransfer(long e2eID, ReceiveFileCallback receiveCB, byte[] e2eFileTransferParams,
                                                byte[] fileTransferParams) throws Exception {
        FileTransfer f = new FileTransfer();
        f.e2e = find(e2eID, E2e.class);
        f.receiveCB = receiveCB;
        f.e2eParams = JSON.readValue(e2eFileTransferParams, E2eFileTransferParams.class);
        f.params = JSON.readValue(fileTransferParams, FileTransferParams.class);
        f.e2e.fileTransfer = f;
        return f;
    }

    public static Backup initializeBackup(long e2eID, long udE2eID, String password, UpdateBackupFunc updateFunc) throws Exception {
        E2e e = find(e2eID, E2e.class);
        e.cmix.store.BackupJson.remove(b64(e.identity.ID));
        return Backup.start(e, find(udE2eID, E2e.class), password, updateFunc);
    }

    public static Backup resumeBackup(long e2eID, long udE2eID, UpdateBackupFunc updateFunc) throws Exception {
        E2e e = find(e2eID, E2e.class);
        String password = get(e.cmix.store.BackupPasswords, e.identity.ID, "no backup initialised for");
        return Backup.start(e, find(udE2eID, E2e.class), password, updateFunc);
    }

    public static byte[] newCmixFromBackup(String ndfJSON, String storageDir, String backupPassword, byte[] sessionPassword,
                                           byte[] backupFileContents) throws Exception {
        Backup.Contents c = Backup.open(backupPassword, backupFileContents);
        Cmix.Store s = new Cmix.Store();
        s.Identity = c.Identity;
        s.Partners.put(b64(c.Identity.ID), c.Partners);
        if (c.Username != null) {
            s.Usernames.put(b64(c.Identity.ID), c.Username);
        }
        Cmix.create(ndfJSON, storageDir, sessionPassword, "", s);
        BackupReport r = new BackupReport();
        r.RestoredContacts = c.Partners.stream().map(p -> p.ID).toList();
        r.Params = c.Params;
        return json(r);
    }

    /** The UD server of udContact, once the follower runs. */
    private static Map<String, Contact> udServer(UdNetworkStatus follower, byte[] udContact) throws Exception {
        if (follower.udNetworkStatus() != 1) {
            throw new Exception("the network follower is not running");
        }
        return UserDiscovery.server(udContact);
    }

    public static UserDiscovery newOrLoadUd(long e2eID, UdNetworkStatus follower, String username, byte[] signature,
                                            byte[] cert, byte[] udContact, String address) throws Exception {
        E2e e = find(e2eID, E2e.class);
        if (!Arrays.equals(signature, e.cmix.getReceptionRegistrationValidationSignature())) {
            throw new Exception("not the client's registration validation signature");
        }
        Map<String, Contact> server = udServer(follower, udContact);
        if (!server.containsKey(b64(e.identity.ID))) {
            if (username == null || username.isEmpty()) {
                throw new Exception("a new registration needs a username");
            }
            for (Contact c : server.values()) {
                if (c.Facts.stream().anyMatch(f -> f.Type == 0 && f.Fact.equals(username))) {
                    throw new Exception("the username " + username + " is taken");
                }
            }
            Contact c = e.contact();
            c.Facts.add(JSON.convertValue(Map.of("Fact", username, "Type", 0), Fact.class));
            server.put(b64(c.ID), c);
            e.cmix.store.Usernames.put(b64(c.ID), username);
            e.cmix.save();
            if (e.backup != null) {
                e.backup.update();
            }
        }
        return new UserDiscovery();
    }

    public static UserDiscovery newUdManagerFromBackup(long e2eID, UdNetworkStatus follower, byte[] cert, byte[] udContact,
                                                       String address) throws Exception {
        get(udServer(follower, udContact), find(e2eID, E2e.class).identity.ID, "user discovery does not know");
        return new UserDiscovery();
    }

    public static boolean isRegisteredWithUD(long e2eID) throws Exception {
        E2e e = find(e2eID, E2e.class);
        return e.cmix.store.Usernames.containsKey(b64(e.identity.ID));
    }

    /** Carries a request to the UD server; there, answer runs on its contacts as a callback of the client. */
    private static byte[] askUd(long e2eID, byte[] udContact, byte[] params, byte[] request, String source,
                                Consumer<Map<String, Contact>> answer) throws Exception {
        E2e e = find(e2eID, E2e.class);
        JSON.readValue(params, SingleUseParams.class);
        Map<String, Contact> server = UserDiscovery.server(udContact);
        // In this stub the UD server is a map from UserDiscovery.server and the request only
        // travels through the stub's Network, whereas the library sends lookups to a remote user
        // discovery server.
        long round = Network.send(contact(udContact).ID, "ud", request, (none, r) -> e.cmix.callback(source, () -> answer.accept(server)));
        return json(Map.of("ReceptionID", generateSecret(32), "RoundsList", List.of(round)));
    }

    public static byte[] lookupUD(long e2eID, byte[] id, UdLookupCallback cb, byte[] udContact, byte[] params) throws Exception {
        return askUd(e2eID, udContact, params, id, "UdLookupCallback", server -> {
            Contact c = server.get(b64(id));
            cb.callback(c == null ? null : json(c), c == null ? new Exception("no contact with ID " + b64(id)) : null);
        });
    }

    public static byte[] searchUD(long e2eID, byte[] facts, UdSearchCallback cb, byte[] udContact, byte[] params) throws Exception {
        List<Fact> wanted = list(facts, Fact.class);
        return askUd(e2eID, udContact, params, facts, "UdSearchCallback", server -> {
            List<Contact> found = server.values().stream().filter(c -> c.Facts.stream().anyMatch(f -> wanted.stream()
                .anyMatch(w -> w.Type == f.Type && Objects.equals(w.Fact, f.Fact)))).toList();
            cb.callback(found.isEmpty() ? null : json(found), found.isEmpty() ? new Exception("no contact has those facts") : null);
        });
    }

    public static void multiLookupUD(long e2eID, byte[] udContact, UdMultiLookupCallback cb, byte[] ids, byte[] params) throws Exception {
        List<byte[]> wanted = list(ids, byte[].class);
        askUd(e2eID, udContact, params, ids, "UdMultiLookupCallback", server -> {
            List<Contact> found = new ArrayList<>();
            List<byte[]> failed = new ArrayList<>();
            for (byte[] id : wanted) {
                Contact c = server.get(b64(id));
                if (c == null) {
                    failed.add(id);
                } else {
                    found.add(c);
                }
            }
            cb.callback(json(found), json(failed), null);
        });
    }

    public static void registerForNotifications(long e2eID, String token) throws Exception {
        // In this stub registrations live in a static map of this process, whereas the library
        // registers tokens with a remote notification server.
        if (TOKENS.putIfAbsent(b64(find(e2eID, E2e.class).identity.ID), token) != null) {
            throw new Exception("already registered for notifications");
        }
    }

    public static void unregisterForNotifications(long e2eID) throws Exception {
        if (TOKENS.remove(b64(find(e2eID, E2e.class).identity.ID)) == null) {
            throw new Exception("not registered for notifications");
        }
    }

    private static byte[] identityFP(byte[] receptionID, String tag, byte[] messageHash) throws Exception {
        return Cmix.hash(receptionID, tag.getBytes(), messageHash);
    }

    /** The notification server: a message delivered to a registered reception ID is pushed to its token. */
    static void push(byte[] receptionID, String tag, byte[] contents) throws Exception {
        String token = TOKENS.get(b64(receptionID));
        if (token != null) {
            byte[] messageHash = Cmix.hash(contents);
            // This stub sends nothing: a push is an INFO line "push <token>: <hash>,<fingerprint>"
            // that a registered LogWriter receives only when the log level lets INFO through.
            log(1, "push " + token + ": " + b64(messageHash) + "," + b64(identityFP(receptionID, tag, messageHash)));
        }
    }

    public static byte[] getNotificationsReport(long e2eID, String notifications, byte[] services) throws Exception {
        byte[] me = find(e2eID, E2e.class).identity.ID;
        List<JsonNode> mine = new ArrayList<>();
        for (JsonNode identity : JSON.readTree(services)) {
            if (Arrays.equals(identity.path("Id").binaryValue(), me)) {
                identity.path("Services").forEach(mine::add);
            }
        }
        List<NotificationReport> reports = new ArrayList<>();
        for (String line : notifications.strip().split("\\R")) {
            String[] push = line.substring(line.lastIndexOf(": ") + 1).strip().split(",");
            byte[] messageHash = Base64.getDecoder().decode(push[0]);
            byte[] fp = Base64.getDecoder().decode(push[1]);
            NotificationReport r = new NotificationReport();
            for (JsonNode service : mine) {
                if (Arrays.equals(fp, identityFP(me, service.path("Tag").asText(), messageHash))) {
                    r.ForMe = true;
                    r.Type = service.path("Tag").asText();
                    r.Source = service.path("Metadata").binaryValue();
                }
            }
            reports.add(r);
        }
        return json(reports);
    }

    public static byte[] restlikeRequest(long clientId, long method, byte[] url, byte[] body) throws Exception {
        return rest(clientId, method, url, body, false);
    }

    public static byte[] restlikeRequestAuth(long clientId, long method, byte[] url, byte[] body) throws Exception {
        return rest(clientId, method, url, body, true);
    }

    public static byte[] requestRestLike(long clientId, byte[] method, byte[] url, byte[] body) throws Exception {
        return rest(clientId, METHODS.indexOf(new String(method, StandardCharsets.UTF_8)) + 1, url, body, false);
    }

    /** Method 1 GET, 2 POST, 3 PUT, 4 DELETE; with auth, the client's ID goes in the Authorization header. */
    private static byte[] rest(long clientId, long method, byte[] url, byte[] body, boolean auth) throws Exception {
        Cmix c = find(clientId, Cmix.class);
        if (method < 1 || method > METHODS.size()) {
            throw new Exception("not a method of " + METHODS);
        }
        // This stub sends plain HTTP from this process, whereas the library carries restlike
        // requests over the cMix network.
        return http(METHODS.get((int) method - 1), new String(url, StandardCharsets.UTF_8), body,
            auth ? b64(c.store.Identity.ID) : null);
    }

    public static void asyncRequestRestLike(long clientId, byte[] method, byte[] host, byte[] body, RestlikeCallback cb) throws Exception {
        Cmix c = find(clientId, Cmix.class);
        async(() -> {
            try {
                byte[] response = requestRestLike(clientId, method, host, body);
                c.callback("RestlikeCallback", () -> cb.callback(response, null));
            } catch (Exception e) {
                c.callback("RestlikeCallback", () -> cb.callback(null, e));
            }
        });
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
