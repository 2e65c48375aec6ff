// Stand-in for the Go broadcast Channel of the native half: every client that opens the same
// definition is on the same channel, a reception ID on the stand-in network.
package go.bindings;

import bindings.BroadcastListener;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Channel {
    static final long MAX_PAYLOAD_SIZE = 1000;
    static final long MAX_ASYMMETRIC_PAYLOAD_SIZE = 744;
    /** Open channels by reception ID (base64). */
    private static final Map<String, List<Channel>> OPEN = new ConcurrentHashMap<>();

    Cmix cmix;
    ChannelDef def;
    PublicKey pubKey;
    byte[] receptionID;
    final List<Map.Entry<BroadcastListener, Long>> listeners = new CopyOnWriteArrayList<>();

    static Channel open(Cmix cmix, byte[] channelJSON) throws Exception {
        Channel c = new Channel();
        c.cmix = cmix;
        c.def = Bindings.JSON.readValue(channelJSON, ChannelDef.class);
        if (c.def.Name == null || c.def.PubKey == null) {
            throw new Exception("a channel needs a name and a public key");
        }
        c.pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(c.def.PubKey));
        c.receptionID = Cmix.hash(c.def.Name.getBytes(), String.valueOf(c.def.Description).getBytes(),
            c.def.Salt == null ? new byte[0] : c.def.Salt, c.def.PubKey);
        OPEN.computeIfAbsent(Bindings.b64(c.receptionID), k -> new CopyOnWriteArrayList<>()).add(c);
        return c;
    }

    public byte[] get() {
        Map<String, Object> json = Bindings.JSON.convertValue(def, LinkedHashMap.class);
        json.put("ReceptionID", receptionID);
        return Bindings.json(json);
    }

    public void listen(BroadcastListener cb, long method) throws Exception {
        if (method != 0 && method != 1) {
            throw new Exception("method " + method + " is neither 0 (symmetric) nor 1 (asymmetric)");
        }
        listeners.add(Map.entry(cb, method));
    }

    /**
     * Always 1000 in this stub, whereas the real library works out the broadcast payload limit
     * from the network's message size.
     */
    public long maxPayloadSize() {
        return MAX_PAYLOAD_SIZE;
    }

    public long maxAsymmetricPayloadSize() {
        return MAX_ASYMMETRIC_PAYLOAD_SIZE;
    }

    public byte[] broadcast(byte[] payload) throws Exception {
        return send(0, payload, null, MAX_PAYLOAD_SIZE);
    }

    public byte[] broadcastAsymmetric(byte[] pk, byte[] payload) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pk));
        if (!((RSAPrivateKey) key).getModulus().equals(((RSAPublicKey) pubKey).getModulus())) {
            throw new Exception("the key is not the channel's");
        }
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(key);
        signer.update(payload);
        return send(1, payload, signer.sign(), MAX_ASYMMETRIC_PAYLOAD_SIZE);
    }

    private byte[] send(long method, byte[] payload, byte[] signature, long max) throws Exception {
        if (payload.length > max) {
            throw new Exception("a payload of " + payload.length + " bytes is over the limit of " + max);
        }
        BroadcastMessage m = new BroadcastMessage();
        m.Payload = payload;
        // Delivery never leaves the process here: the callback hands the message straight to the
        // Channels opened in this JVM under the same reception ID. The real library sends it
        // through the mix network.
        long round = Network.send(receptionID, "broadcast", payload, (e2e, r) -> {
            for (Channel c : OPEN.getOrDefault(Bindings.b64(receptionID), List.of())) {
                c.hear(method, m, signature);
            }
        });
        BroadcastReport report = new BroadcastReport();
        report.RoundURL = Bindings.roundURL(round);
        return report.marshal();
    }

    private void hear(long method, BroadcastMessage m, byte[] signature) {
        if (signature != null) {
            try {
                Signature verifier = Signature.getInstance("SHA256withRSA");
                verifier.initVerify(pubKey);
                verifier.update(m.Payload);
                if (!verifier.verify(signature)) {
                    return;
                }
            } catch (Exception e) {
                return;
            }
        }
        byte[] json = Bindings.json(m);
        for (Map.Entry<BroadcastListener, Long> l : listeners) {
            if (l.getValue() == method) {
                cmix.callback("BroadcastListener", () -> l.getKey().callback(json, null));
            }
        }
    }

    public void stop() {
        listeners.clear();
        OPEN.getOrDefault(Bindings.b64(receptionID), List.of()).remove(this);
    }
}
