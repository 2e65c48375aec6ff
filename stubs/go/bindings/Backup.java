// Stand-in for the Go Backup of the native half: keeps an encrypted backup of an identity current
// (AES-GCM, its key from PBKDF2 of the password and a random salt kept in the blob).
package go.bindings;

import bindings.UpdateBackupFunc;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Backup {
    E2e e2e;
    E2e udE2e;
    String password;
    UpdateBackupFunc updateFunc;
    volatile boolean running;

    /** What a backup holds. */
    public static final class Contents {
        public Bindings.Identity Identity;
        public List<Bindings.Contact> Partners;
        public String Username;
        public String Params;
    }

    static Backup start(E2e e2e, E2e udE2e, String password, UpdateBackupFunc updateFunc) throws Exception {
        Backup b = new Backup();
        b.e2e = e2e;
        b.udE2e = udE2e;
        b.password = password;
        b.updateFunc = updateFunc;
        b.running = true;
        e2e.cmix.store.BackupPasswords.put(Bindings.b64(e2e.identity.ID), password);
        e2e.cmix.save();
        e2e.backup = b;
        b.update();
        return b;
    }

    /** Encrypts the identity's current state and hands it to updateFunc. */
    void update() {
        if (!running) {
            return;
        }
        Contents c = new Contents();
        c.Identity = e2e.identity;
        c.Partners = new ArrayList<>(e2e.partners.values());
        c.Username = udE2e.cmix.store.Usernames.get(Bindings.b64(udE2e.identity.ID));
        c.Params = e2e.cmix.store.BackupJson.getOrDefault(Bindings.b64(e2e.identity.ID), "");
        try {
            byte[] blob = crypt(Cipher.ENCRYPT_MODE, Bindings.generateSecret(16), Bindings.generateSecret(12), Bindings.json(c));
            e2e.cmix.callback("UpdateBackupFunc", () -> updateFunc.updateBackup(blob));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encrypts to salt, IV and ciphertext; decrypts such a blob. */
    private byte[] crypt(int mode, byte[] salt, byte[] iv, byte[] data) throws Exception {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 20_000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] out = cipher.doFinal(data);
        return mode == Cipher.DECRYPT_MODE ? out : ByteBuffer.allocate(28 + out.length).put(salt).put(iv).put(out).array();
    }

    static Contents open(String password, byte[] blob) throws Exception {
        Backup b = new Backup();
        b.password = password;
        byte[] plain = b.crypt(Cipher.DECRYPT_MODE, Arrays.copyOf(blob, 16), Arrays.copyOfRange(blob, 16, 28),
            Arrays.copyOfRange(blob, 28, blob.length));
        return Bindings.JSON.readValue(plain, Contents.class);
    }

    public void addJson(String userJson) {
        e2e.cmix.store.BackupJson.put(Bindings.b64(e2e.identity.ID), userJson);
        e2e.cmix.save();
        update();
    }

    public boolean isBackupRunning() {
        return running;
    }

    public void stopBackup() throws Exception {
        if (!running) {
            throw new Exception("the backup is not running");
        }
        running = false;
    }
}
