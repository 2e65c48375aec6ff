/*
 * Receives an encrypted backup as bytes whenever the backup code reports one.
 */
package bindings;

public interface UpdateBackupFunc {
    public void updateBackup(byte[] encryptedBackup);
}
