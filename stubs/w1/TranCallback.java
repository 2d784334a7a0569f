// Stand-in for the APK channel reader the code calls as w1.TranCallback.getValue (Walle's WalleChannelReader.get;
// that library is not served here). A small working reader: it finds the APK Signing Block just before the ZIP
// central directory of the app's own APK and returns one key of the JSON object kept under id 0x71777777.
package w1;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class TranCallback {
    private static final int CHANNEL_ID = 0x71777777;

    /** The value of key in the APK's channel entry, or null when the block, the entry or the key is missing. */
    public static String getValue(Context context, String key) throws IOException, JSONException {
        try (RandomAccessFile f = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // End of Central Directory record: 22 bytes plus a comment of at most 65535 bytes
            long eocd = -1;
            for (long p = f.length() - 22; p >= 0 && p >= f.length() - 22 - 0xFFFF; p--) {
                f.seek(p);
                if (Integer.reverseBytes(f.readInt()) == 0x06054b50) {
                    eocd = p;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            f.seek(eocd + 16);
            long cdOffset = Integer.toUnsignedLong(Integer.reverseBytes(f.readInt()));
            if (cdOffset < 32) {
                return null;
            }
            // the block ends with its size (uint64) and the magic "APK Sig Block 42"
            f.seek(cdOffset - 24);
            long blockSize = Long.reverseBytes(f.readLong());
            byte[] magic = new byte[16];
            f.readFully(magic);
            if (!"APK Sig Block 42".equals(new String(magic, StandardCharsets.US_ASCII))) {
                return null;
            }
            // ID-value pairs: uint64 length, then uint32 id and the value
            for (long p = cdOffset - blockSize; p + 12 <= cdOffset - 24; ) {
                f.seek(p);
                long length = Long.reverseBytes(f.readLong());
                if (Integer.reverseBytes(f.readInt()) == CHANNEL_ID) {
                    byte[] value = new byte[(int) length - 4];
                    f.readFully(value);
                    return new JSONObject(new String(value, StandardCharsets.UTF_8)).optString(key, null);
                }
                p += 8 + length;
            }
            return null;
        }
    }
}
