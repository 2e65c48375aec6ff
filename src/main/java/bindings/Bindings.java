/*
 * Static gateway to the native library, loaded through gomobile's go.Seq. Loading this class first
 * brings up Seq and then runs the native _init. Each wrapper class calls touch() from its own
 * static block, which forces that setup before its own natives run. The public static natives
 * create or load clients and managers, and many take a long client or E2E ID rather than an
 * object. Java callback objects passed in go to Go; the private proxy classes below handle the
 * opposite direction, wrapping a Go implementation of a callback interface identified by a refnum.
 */
package bindings;

import go.Seq;

/**
 * Static entry points into the native bindings.
 */
public abstract class Bindings {
    /**
     * Four-character prefix; the UnrecognizedMessage constant below begins with this same prefix.
     */
    public static final String UnrecognizedCode = "UR: ";
    /**
     * Written as a literal rather than built from UnrecognizedCode, so changing one constant does
     * not change the other.
     */
    public static final String UnrecognizedMessage = "UR: Unrecognized error from XX backend, please report";
    
    static {
        // Seq must be touched before _init, because Seq's own static setup loads the native
        // library; calling _init first would leave the native method unbound and fail with
        // UnsatisfiedLinkError.
        go.Seq.touch();
        _init();
    }
    
    /**
     * Runs once per class load, from the static block above, and is private, so nothing outside
     * this class can call it again.
     */
    private static native void _init();
    
    /**
     * Has no body; calling any static method makes Java run this class's static initializer first,
     * which is the only effect wanted here. Repeated calls do nothing more, since a class is
     * initialized only once.
     */
    public static void touch() {}
    
    /**
     * Together with abstract, the private constructor leaves this class as a holder of static
     * members only.
     */
    private Bindings() {}
    
    /**
     * Returns the default cMix parameters.
     */
    public static native byte[] getDefaultCMixParams();
    /**
     * Further default parameter sets, one per subsystem named in each method, returned as raw
     * bytes like getDefaultCMixParams.
     */
    public static native byte[] getDefaultE2EParams();
    public static native byte[] getDefaultE2eFileTransferParams();
    public static native byte[] getDefaultFileTransferParams();
    public static native byte[] getDefaultSingleUseParams();
    
    /**
     * Generates a secret of the given size in bytes.
     */
    public static native byte[] generateSecret(long size);
    
    /**
     * Downloads an NDF from the given URL and verifies it with the given certificate.
     */
    public static native byte[] downloadAndVerifySignedNdfWithUrl(String url, String cert) throws Exception;
    
    /**
     * Sets the dashboard URL.
     */
    public static native void setDashboardURL(String url);

    /**
     * These three take no arguments and return Strings from the native side.
     */
    public static native String getGitVersion();
    public static native String getDependencies();
    public static native String getVersion();
    public static native String createUserFriendlyErrorMessage(String id);
    /**
     * Takes the error table as a JSON string; the declared Exception lets the native side reject
     * input by throwing.
     */
    public static native void updateCommonErrors(String json) throws Exception;
    /**
     * Both accept a LogWriter; a Go-implemented writer handed back to Java arrives as
     * proxyLogWriter below.
     */
    public static native void enableGrpcLogs(LogWriter logger);
    public static native void registerLogWriter(LogWriter writer);
    /**
     * The level is a long, and the native side can refuse a value by throwing.
     */
    public static native void logLevel(long level) throws Exception;
    
    /**
     * Creates a new cMix client in the given storage directory.
     */
    public static native void newCmix(String ndfJSON, String storageDir, byte[] password, String regCode) throws Exception;
    
    /**
     * Creates a new cMix client from backed up data.
     */
    public static native byte[] newCmixFromBackup(String ndfJSON, String storageDir, String backupPassword, byte[] sessionPassword, byte[] backupFileContents) throws Exception;
    
    /**
     * Loads an existing cMix client from the given storage directory using the password.
     */
    public static native Cmix loadCmix(String storageDir, byte[] password, byte[] netParams) throws Exception;
    
    /**
     * Both read one field out of marshalled contact bytes; bytes that fail to parse surface as a
     * thrown Exception.
     */
    public static native byte[] getIDFromContact(byte[] contactBytes) throws Exception;
    public static native byte[] getPubkeyFromContact(byte[] contactBytes) throws Exception;
    
    /**
     * Loads the reception identity stored under the given key.
     */
    public static native byte[] loadReceptionIdentity(String key, long clientId) throws Exception;
    /**
     * Takes the same key and clientId pair as loadReceptionIdentity, plus the identity bytes to
     * store.
     */
    public static native void storeReceptionIdentity(String key, byte[] identity, long clientId) throws Exception;
    
    /**
     * Logs in to E2E with the given reception identity and parameters.
     */
    public static native E2e login(long clientId, AuthCallbacks cb, byte[] recptID, byte[] params) throws Exception;
    /**
     * Same parameters and return type as login.
     */
    public static native E2e loginEphemeral(long clientId, AuthCallbacks cb, byte[] recptID, byte[] params) throws Exception;
    
    /**
     * The returned Channel also implements Stopper, so it can be handed to any code that expects a
     * Stopper.
     */
    public static native Channel newBroadcastChannel(long clientId, byte[] channelJSON) throws Exception;
    
    /**
     * Two of the three timing longs carry an MS suffix in their names.
     */
    public static native DummyTraffic newDummyTrafficManager(long clientId, long maxMessagesInBatch, long avgSendDeltaMS, long randomRangeMS) throws Exception;
    public static native byte[] getFactsFromContact(byte[] contactBytes) throws Exception;
    /**
     * Returns contact bytes, so the caller must keep the returned array to use the updated
     * contact.
     */
    public static native byte[] setFactsOnContact(byte[] contactBytes, byte[] factsBytes) throws Exception;
    /**
     * The payload is a String while the tag is bytes; the outcome reaches the caller through
     * response's callback as report bytes or an Exception.
     */
    public static native byte[] transmitSingleUse(long e2eID, byte[] contactBytes, String payloadStr, byte[] tag, byte[] paramsBytes, SingleUseResponse response) throws Exception;
    /**
     * Here tag is a String, whereas transmitSingleUse takes a byte[] tag, so callers pairing the
     * two must convert consistently.
     */
    public static native Stopper listen(long e2eID, String tag, SingleUseCallback callback) throws Exception;
    /**
     * Rebuilds a Group from serialized bytes; bytes that cannot be read throw.
     */
    public static native Group deserializeGroup(byte[] serializedGroup) throws Exception;
    /**
     * Both callbacks go to native code together with e2eID.
     */
    public static native GroupChat newGroupChat(long e2eID, GroupRequest requestFunc, GroupChatProcessor processor) throws Exception;
    /**
     * initializeBackup takes a password and resumeBackup does not; both take an UpdateBackupFunc
     * and return a Backup handle.
     */
    public static native Backup initializeBackup(long e2eID, long udE2eID, String password, UpdateBackupFunc backupFunc) throws Exception;
    public static native Backup resumeBackup(long e2eID, long udE2eID, UpdateBackupFunc backupFunc) throws Exception;
    public static native byte[] getNotificationsReport(long e2eID, String notifs, byte[] notifsData) throws Exception;
    public static native void registerForNotifications(long e2eID, String b64) throws Exception;
    /**
     * Takes only e2eID; registerForNotifications also needs the b64 string.
     */
    public static native void unregisterForNotifications(long e2eID) throws Exception;
    
    /**
     * Initializes file transfer for the given E2E instance.
     */
    public static native FileTransfer initFileTransfer(long e2eID, ReceiveFileCallback cb, byte[] e2eFileTransferParams, byte[] fileTransferParams) throws Exception;
    
    /**
     * Creates a new user discovery manager or loads an existing one.
     */
    public static native UserDiscovery newOrLoadUd(long e2eID, UdNetworkStatus follower, String username, byte[] registrationValidationSignature, byte[] cert, byte[] contactFile, String address) throws Exception;
    
    /**
     * Creates a user discovery manager from backed up data.
     */
    public static native UserDiscovery newUdManagerFromBackup(long e2eID, UdNetworkStatus follower, byte[] cert, byte[] contactFile, String address) throws Exception;
    
    /**
     * Looks up a contact on user discovery.
     */
    public static native byte[] lookupUD(long e2eID, byte[] id, UdLookupCallback cb, byte[] udContact, byte[] paramsJson) throws Exception;
    
    /**
     * Searches user discovery for contacts.
     */
    public static native byte[] searchUD(long e2eID, byte[] usernames, UdSearchCallback cb, byte[] udContact, byte[] paramsJson) throws Exception;
    
    /**
     * Looks up several contacts on user discovery.
     */
    public static native void multiLookupUD(long e2eID, byte[] udContact, UdMultiLookupCallback cb, byte[] ids, byte[] paramsJson) throws Exception;
    
    /**
     * requestRestLike and asyncRequestRestLike pass the method as bytes, while restlikeRequest and
     * restlikeRequestAuth take it as a long.
     */
    public static native byte[] requestRestLike(long clientId, byte[] method, byte[] url, byte[] data) throws Exception;
    
    /**
     * Blocks and returns the response bytes directly, unlike asyncRequestRestLike, which hands its
     * result to a callback.
     */
    public static native byte[] restlikeRequest(long clientId, long method, byte[] url, byte[] request) throws Exception;
    
    /**
     * Same signature as restlikeRequest.
     */
    public static native byte[] restlikeRequestAuth(long clientId, long method, byte[] url, byte[] request) throws Exception;
    
    /**
     * Sends a restlike request asynchronously; the result is passed to the callback.
     */
    public static native void asyncRequestRestLike(long clientId, byte[] method, byte[] host, byte[] buff, RestlikeCallback cb) throws Exception;
    
    /**
     * Returns true if the client is registered with user discovery.
     */
    public static native boolean isRegisteredWithUD(long e2eID) throws Exception;
    
    // Proxies wrapping Go implementations of the callback interfaces.
    
    private static final class proxyAuthCallbacks implements Seq.Proxy, AuthCallbacks {
        /**
         * Wraps a Go-side AuthCallbacks. incRefnum raises the Go reference count each time the
         * proxy is passed back to native code, and the constructor registers it with Seq so the Go
         * object stays alive while this Java object is reachable. Each proxy class below repeats
         * this pattern for its own interface.
         */
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyAuthCallbacks(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        /**
         * These have no Java body, so each call goes straight to the Go implementation.
         */
        @Override public native void confirm(byte[] contact, byte[] receptionId, long sessionId, long roundId);
        @Override public native void request(byte[] contact, byte[] receptionId, long sessionId, long roundId);
        @Override public native void reset(byte[] contact, byte[] receptionId, long sessionId, long roundId);
    }
    
    /**
     * Proxy for BroadcastListener, the type Channel.listen accepts.
     */
    private static final class proxyBroadcastListener implements Seq.Proxy, BroadcastListener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyBroadcastListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void callback(byte[] data, Exception err);
    }
    
    /**
     * Proxy for ClientError, whose single method takes source, message and trace strings.
     */
    private static final class proxyClientError implements Seq.Proxy, ClientError {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyClientError(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void report(String source, String message, String trace);
    }
    
    /**
     * The receive and send progress proxies share one callback shape: payload, FilePartTracker and
     * Exception.
     */
    private static final class proxyFileTransferReceiveProgressCallback implements Seq.Proxy, FileTransferReceiveProgressCallback {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyFileTransferReceiveProgressCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void callback(byte[] payload, FilePartTracker tracker, Exception err);
    }
    
    private static final class proxyFileTransferSentProgressCallback implements Seq.Proxy, FileTransferSentProgressCallback {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyFileTransferSentProgressCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void callback(byte[] payload, FilePartTracker tracker, Exception err);
    }
    
    /**
     * Unlike most proxies here, this one carries two native methods, process and string.
     */
    private static final class proxyGroupChatProcessor implements Seq.Proxy, GroupChatProcessor {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyGroupChatProcessor(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        /**
         * Receives both decryptedMessage and the raw message, plus an Exception argument.
         */
        @Override public native void process(byte[] decryptedMessage, byte[] message, byte[] receptionId, long ephemeralId, long roundId, Exception err);
        @Override public native String string();
    }
    
    /**
     * Its callback receives a Group object rather than bytes.
     */
    private static final class proxyGroupRequest implements Seq.Proxy, GroupRequest {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyGroupRequest(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void callback(Group group);
    }
    
    /**
     * Proxy for Listener, the type AuthenticatedConnection.registerListener takes; name() returns
     * a String from Go.
     */
    private static final class proxyListener implements Seq.Proxy, Listener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void hear(byte[] message);
        @Override public native String name();
    }
    
    /**
     * Proxy for LogWriter, the type enableGrpcLogs and registerLogWriter take.
     */
    private static final class proxyLogWriter implements Seq.Proxy, LogWriter {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyLogWriter(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void log(String message);
    }
    
    /**
     * eventCallback reports delivery and timeout as two separate booleans, plus round result
     * bytes.
     */
    private static final class proxyMessageDeliveryCallback implements Seq.Proxy, MessageDeliveryCallback {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyMessageDeliveryCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void eventCallback(boolean delivered, boolean timedOut, byte[] roundResults);
    }
    
    /**
     * Its callback carries a single boolean health flag.
     */
    private static final class proxyNetworkHealthCallback implements Seq.Proxy, NetworkHealthCallback {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyNetworkHealthCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void callback(boolean healthy);
    }
    
    /**
     * Same process shape as proxyGroupChatProcessor but without the decrypted message or the
     * Exception argument.
     */
    private static final class proxyProcessor implements Seq.Proxy, Processor {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyProcessor(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void process(byte[] message, byte[] receptionId, long ephemeralId, long roundId);
        @Override public native String string();
    }
    
    /**
     * Proxy for ReceiveFileCallback, the type initFileTransfer takes.
     */
    private static final class proxyReceiveFileCallback implements Seq.Proxy, ReceiveFileCallback {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyReceiveFileCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void callback(byte[] payload, Exception err);
    }
    
    /**
     * Proxy for ReporterFunc, which reports a payload or an Exception.
     */
    private static final class proxyReporterFunc implements Seq.Proxy, ReporterFunc {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyReporterFunc(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void report(byte[] payload, Exception err);
    }
    
    /**
     * Proxy for RestlikeCallback, the type asyncRequestRestLike takes.
     */
    private static final class proxyRestlikeCallback implements Seq.Proxy, RestlikeCallback {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyRestlikeCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void callback(byte[] payload, Exception err);
    }
    
    /**
     * Proxy for SingleUseCallback, the type listen takes.
     */
    private static final class proxySingleUseCallback implements Seq.Proxy, SingleUseCallback {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxySingleUseCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void callback(byte[] callbackReport, Exception err);
    }
    
    /**
     * Proxy for SingleUseResponse, the type transmitSingleUse takes.
     */
    private static final class proxySingleUseResponse implements Seq.Proxy, SingleUseResponse {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxySingleUseResponse(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void callback(byte[] responseReport, Exception err);
    }
    
    /**
     * Proxy for Stopper, the interface listen returns and Channel implements.
     */
    private static final class proxyStopper implements Seq.Proxy, Stopper {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyStopper(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void stop();
    }
    
    /**
     * Proxy for TrackServicesCallback, which receives marshalled data or an Exception.
     */
    private static final class proxyTrackServicesCallback implements Seq.Proxy, TrackServicesCallback {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyTrackServicesCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void callback(byte[] marshalData, Exception err);
    }
    
    /**
     * Proxy for UdLookupCallback, the type lookupUD takes.
     */
    private static final class proxyUdLookupCallback implements Seq.Proxy, UdLookupCallback {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyUdLookupCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void callback(byte[] contactBytes, Exception err);
    }
    
    /**
     * Proxy for UdMultiLookupCallback; one call delivers both the found contacts and the failed
     * IDs.
     */
    private static final class proxyUdMultiLookupCallback implements Seq.Proxy, UdMultiLookupCallback {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyUdMultiLookupCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void callback(byte[] contactListJSON, byte[] failedIDs, Exception err);
    }
    
    /**
     * The only proxy here whose method returns a number; newOrLoadUd and newUdManagerFromBackup
     * take this interface.
     */
    private static final class proxyUdNetworkStatus implements Seq.Proxy, UdNetworkStatus {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyUdNetworkStatus(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native long udNetworkStatus();
    }
    
    /**
     * Proxy for UdSearchCallback, the type searchUD takes.
     */
    private static final class proxyUdSearchCallback implements Seq.Proxy, UdSearchCallback {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyUdSearchCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void callback(byte[] contactListJSON, Exception err);
    }
    
    /**
     * Proxy for UpdateBackupFunc, the type initializeBackup and resumeBackup take.
     */
    private static final class proxyUpdateBackupFunc implements Seq.Proxy, UpdateBackupFunc {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyUpdateBackupFunc(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void updateBackup(byte[] encryptedBackup);
    }
}
