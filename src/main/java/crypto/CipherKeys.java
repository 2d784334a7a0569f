package crypto;

import java.nio.charset.StandardCharsets;

/**
 * The AES key of YapHelper.encrypt/decrypt. None is built in: the host app sets it at run time
 * (16 ASCII characters, which are both the AES-128 key and the IV). Without one, encrypt and decrypt give null.
 */
public final class CipherKeys {
    /**
     * Volatile, so a key set on one thread is seen on the others.
     */
    private static volatile byte[] key;

    private CipherKeys() {
    }

    public static void setKey(String k) {
        // US_ASCII turns any non-ASCII character into a replacement byte, so the key must be plain
        // ASCII. Null clears it.
        key = k == null ? null : k.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Returns the array itself, not a copy.
     */
    public static byte[] rawKey() {
        return key;
    }

    public static String toText(byte[] raw) {
        return raw == null ? null : new String(raw, StandardCharsets.US_ASCII);
    }
}
