/*
 * Static helpers for a payment flow. They check a byte header that holds an issue time in
 * milliseconds and a lifetime in seconds for expiry, and they validate card fields and show each
 * field's state on an EditText and TextView pair. Channel names are resolved through
 * PaymentFlow.getPayChannel, both to list supported packages and to start a transaction. Failures
 * go to ProviderCallback.onFail. The rest builds query URLs, reads the advertising ID over a
 * binder off the main thread, delegates to the platform trust manager, and AES-CBC encrypts and
 * decrypts with zero padding using a key from CipherKeys.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.renvero.yapsdk.yap.model.TranOdr;
import com.renvero.yapsdk.yap.model.TranOption;

import app.pay.report.ProviderCallback;
import app.pay.report.SyncLock;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import adid.AdIdResult;
import adid.AdServiceConnection;

import channel.PayChannel;

import paymentconfig.PaymentFlow;

import app.data.ColorRes;
import app.data.DrawableRes;

import com.bumptech.glide.request.RequestOptions;

import androidx.core.content.ContextCompat;

import crypto.CipherKeys;

public class YapHelper {
    public static int counter;
    public static int state;

    /**
     * Returns the first index whose byte equals c, or -1. Both sides are compared as ints, so only
     * chars 0 to 127 can match.
     */
    public static int indexOfChar(byte[] data, char c) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] == c) return i;
        }
        return -1;
    }

    // Header layout: 13-digit issue time in ms, '-', lifetime in seconds, then a space
    public static boolean isValidHeader(byte[] data) {
        // A length above 15 guarantees that index 13 exists with bytes after it. The first space
        // must lie past index 14, so the lifetime has at least one byte. Thirteen digits, then
        // "-60 ", puts the space at 16 and passes. A space inside the first 13 bytes rejects the
        // header.
        return data != null && data.length > 15
                && data[13] == '-'
                && indexOfChar(data, ' ') > 14;
    }

    /**
     * Returns to - from bytes, copying only what data holds from 'from' on and leaving the rest
     * zero. For example, copyRange({1,2,3}, 1, 5) gives {2,3,0,0}. A reversed range throws
     * IllegalArgumentException.
     */
    public static byte[] copyRange(byte[] data, int from, int to) {
        if (to - from < 0) throw new IllegalArgumentException(from + " > " + to);
        byte[] result = new byte[to - from];
        System.arraycopy(data, from, result, 0, Math.min(data.length - from, to - from));
        return result;
    }

    /**
     * Returns false for any header that isValidHeader rejects, and otherwise true once now passes
     * issue time plus lifetime. With an issue time of 1000 ms and a lifetime of 60 s, it reports
     * expired after 61000 ms.
     */
    public static boolean isExpired(byte[] data) {
        String[] admitted = null;
        if (isValidHeader(data)) {
            String left = new String(copyRange(data, 0, 13));
            String right = new String(copyRange(data, 14, indexOfChar(data, ' ')));
            admitted = new String[]{left, right};
        }
        if (admitted == null || admitted.length != 2) return false;
        // Strips leading zeros. An issue time of all zeros becomes empty, and Long.parseLong then
        // throws NumberFormatException.
        while (admitted[0].startsWith("0")) {
            admitted[0] = admitted[0].substring(1);
        }
        long issued = Long.parseLong(admitted[0]);
        // Any non-digit in either field makes parseLong throw to the caller, since nothing here
        // catches it.
        long expires = Long.parseLong(admitted[1]);
        return System.currentTimeMillis() > (issued + expires * 1000);
    }

    public static boolean isValidCard(String number, String cardHolder, String dateMonth, String dateYear, String code) {
        // Every check must pass: the number length, a non-empty holder name of at most 46
        // characters, an expiry that has not passed, and a three-character code that need not be
        // digits.
        return isValidNumber(number) && !TextUtils.isEmpty(cardHolder) && (cardHolder.length() <= 46) &&
                isValidExpiry(dateMonth, dateYear) && isValidCvv(code);
    }

    public static boolean isValidCvv(String code) {
        return !TextUtils.isEmpty(code) && code.length() == 3;
    }

    public static boolean isValidExpiry(String dateMonth, String dateYear) {
        if (TextUtils.isEmpty(dateMonth)) return false;
        if (dateMonth.length() != 2) return false;
        if (TextUtils.isEmpty(dateYear)) return false;
        if (dateYear.length() != 4) return false;
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(System.currentTimeMillis()));
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            month = month + 1;
            int m = Integer.parseInt(dateMonth);
            int y = Integer.parseInt(dateYear);
            if (m < 1 || m > 12) {
                return false;
            }
            if (y < year) {
                return false;
            }
            // Compares year and month as one number, yyyymm, so a card stays valid through its
            // whole expiry month. In month 3 of year Y, 03/Y equals Y*100+3 and is accepted, while
            // 02/Y is one less and is rejected. Calendar.MONTH counts from 0, hence the +1 above.
            if ((y * 100 + m) < (year * 100 + month)) {
                return false;
            }
            return true;
        } catch (NumberFormatException e) {
        }
        return false;
    }

    public static boolean isValidNumber(String number) {
        // Only the length is checked: 13 to 19 characters inclusive.
        if (!TextUtils.isEmpty(number) && number.length() >= 13 && number.length() <= 19) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An empty field always shows the neutral hint, whatever valid says, so an untouched input is
     * not flagged. A non-empty invalid field gets the alert background, the alert color and
     * invalidMessage.
     */
    public static void updateFieldState(EditText eText, String field, TextView warn, int hint, int invalidMessage, boolean valid) {
        if (TextUtils.isEmpty(field)) {
            setHintState(eText, warn, hint);
        } else {
            if (!valid) {
                eText.setBackgroundResource(DrawableRes.alert);
                warn.setTextColor(ContextCompat.getColor(eText.getContext(), ColorRes.alert));
                warn.setText(invalidMessage);
            } else {
                setHintState(eText, warn, hint);
            }
        }
    }

    public static void setHintState(EditText eText, TextView warn, int message) {
        eText.setBackgroundResource(DrawableRes.neutral);
        warn.setText(message);
        warn.setTextColor(ContextCompat.getColor(eText.getContext(), ColorRes.neutral));
    }

    /**
     * A null view or an empty logo loads nothing and leaves the current image. Otherwise Glide
     * shows defaultRc while loading and on error. Exceptions are printed and swallowed.
     */
    public static void loadImage(ImageView ivIcon, String logo, int defaultRc) {
        try {
            if (ivIcon != null && !TextUtils.isEmpty(logo)) {
                RequestOptions options = new RequestOptions()
                        .placeholder(defaultRc)
                        .error(defaultRc);
                Glide.with(ivIcon.getContext())
                        .load(logo)
                        .apply(options)
                        .listener(null)
                        .into(ivIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @NonNull
    public static String[] getProviderItems(Context context, String payChannel) {
        // Never returns null. An unknown channel name or a null package list yields an empty
        // array.
        PayChannel channel = PaymentFlow.getPayChannel(payChannel);
        String[] providers = null;
        if (channel != null) {
            providers = channel.getSupportedPackages(context);
        }
        return providers != null ? providers : new String[]{};
    }

    public static void dispatchRequest(Context context, String channel, TranOption configuration, String encrypted, ProviderCallback callback) {
        // A missing payload, configuration or channel name, or an unknown channel, ends in
        // callback.onFail(), so callback must not be null. Otherwise the channel reports through
        // the same callback.
        if (TextUtils.isEmpty(encrypted) || configuration == null || TextUtils.isEmpty(channel)) {
            callback.onFail();
            return;
        }
        PayChannel payChannel = PaymentFlow.getPayChannel(channel);
        if (payChannel != null) {
            payChannel.startTran(context, configuration, encrypted, callback);
        } else {
            callback.onFail();
        }
    }

    /**
     * Appends a query string only from pairs whose key and value are both non-null, in the map's
     * iteration order. Values are URL-encoded as UTF-8, and keys are appended as given. Base "B",
     * path "/p" and {a="x y", b="1"} give "B/p?a=x+y&b=1". An empty map gives "B/p".
     */
    public static String buildUrl(String base, String path, Map<String, String> params) {
        String url = base + path;
        String s;
        synchronized (SyncLock.class) {
            StringBuilder q = new StringBuilder();
            try {
                // Despite its name, first becomes true once a pair is written, and each later pair
                // is then preceded by '&'.
                boolean first = false;
                for (Map.Entry<String, String> param : params.entrySet()) {
                    String k = param.getKey();
                    String v = param.getValue();
                    if (k != null && v != null) {
                        if (first) {
                            q.append("&");
                        } else {
                            first = true;
                        }
                        q.append(k).append("=").append(URLEncoder.encode(v, "UTF-8"));
                    }
                }
            } catch (Exception e) {
                // A null map or an encoding failure is printed, and the query keeps whatever pairs
                // were appended before it.
                e.printStackTrace();
            }
            s = q.toString();
        }
        if (!TextUtils.isEmpty(s)) {
            url += "?" + s;
        }
        return url;
    }

    /**
     * Binds to the Play services identifier service and reads the ID and the limit-tracking flag
     * through Parcel transactions. It blocks, so the main thread is refused. It throws when the
     * Play Store is absent, the bind fails or a transaction fails.
     */
    @SuppressLint("WrongConstant")
    public static AdIdResult queryAdIdInfo(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Cannot be called from the main thread");
        PackageManager pm = context.getPackageManager();
        // getPackageInfo throws NameNotFoundException when the Play Store package is not
        // installed. This call serves only as that check.
        pm.getPackageInfo("com.android.vending", 0);
        AdServiceConnection connection = new AdServiceConnection();
        Intent serviceIntent = new Intent("com.google.android.gms.ads.identifier.service.START");
        serviceIntent.setPackage("com.google.android.gms");
        boolean bind = context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        if (bind) {
            try {
                if (connection.used) {
                    throw new IllegalStateException();
                }
                connection.used = true;
                IBinder binder = connection.binders.take();
                String adId;
                boolean limitAdTracking;
                {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        // Request and reply parcels are recycled in finally, even if transact or
                        // readException throws. readException rethrows any error the service
                        // reported.
                        binder.transact(1, data, reply, 0);
                        reply.readException();
                        adId = reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
                {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        // This request sends an int of 1 after the interface token. Any non-zero
                        // int in the reply means limitAdTracking is true.
                        data.writeInt(1);
                        binder.transact(2, data, reply, 0);
                        reply.readException();
                        limitAdTracking = 0 != reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
                return new AdIdResult(adId, limitAdTracking);
            } finally {
                // Unbinding in finally releases the service on success and on every exception
                // after a successful bind.
                context.unbindService(connection);
            }
        }
        throw new IOException("Google Play connection failed");
    }

    public static class SystemTrustManager implements X509TrustManager {
        // Platform default trust manager used to validate certificate chains
        private static X509TrustManager platformTrustManager() throws CertificateException {
            try {
                // A null KeyStore loads the system default trust anchors, and a new manager is
                // built on each check. Factory errors are rethrown as CertificateException.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No system X509TrustManager");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            platformTrustManager().checkClientTrusted(x509Certificates, s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            platformTrustManager().checkServerTrusted(x509Certificates, s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Aes/cbc/zero encrypt
     *
     * @param src source string to be encrypted
     * @return Base64 encrypted data, or null on failure
     */
    public static String encrypt(String src) {
        // The key text from CipherKeys must match the one decrypt uses. Its bytes must have a
        // length that AES accepts, or init throws and null is returned.
        String password = CipherKeys.toText(CipherKeys.rawKey());
        String encryptedText = null;
        try {
            byte[] keyBytes = password.getBytes();
            Cipher mCipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = mCipher.getBlockSize();
            byte[] dataBytes = src.getBytes();
            int plaintextLength = dataBytes.length;
            // NoPadding needs whole blocks, so the length is rounded up: with 16-byte blocks, 20
            // bytes become 32. The new array is zero-filled, so the extra bytes are the zero
            // padding that decrypt trims.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
            mCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // Base64.DEFAULT may insert line breaks, and decrypt decodes with the same flag. A
            // null src or any cipher error leaves the result null.
            encryptedText = Base64.encodeToString(mCipher.doFinal(plaintext),
                    Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedText;
    }

    /**
     * Aes/cbc/zero decrypt
     *
     * @param src source encrypted string
     * @return decrypted text, or null on failure
     */
    public static String decrypt(String src) {
        String password = CipherKeys.toText(CipherKeys.rawKey());
        String decryptedText = null;
        if (!TextUtils.isEmpty(src)) {
            try {
                byte[] keyBytes = password.getBytes();
                byte[] encryptedBytes = Base64.decode(src, Base64.DEFAULT);
                Cipher mCipher = Cipher.getInstance("AES/CBC/NoPadding");
                SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);

                mCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                // The decoded bytes must form whole 16-byte blocks, or doFinal throws and null is
                // returned. Empty or null input never reaches the cipher and also gives null.
                byte[] plainBytes = mCipher.doFinal(encryptedBytes);
                if (plainBytes == null) {
                    return "";
                }

                // Length up to the first zero padding byte
                int size = 0;
                // A NUL byte inside the original text also ends the result, since it cannot be
                // told apart from padding.
                for (byte plainByte : plainBytes) {
                    if (plainByte == '\0') {
                        break;
                    }
                    size++;
                }

                decryptedText = new String(plainBytes, 0, size);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return decryptedText;
    }

    public static String decryptSafe(String src) {
        if (TextUtils.isEmpty(src)) return null;
        try {
            return decrypt(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String phoneNumberOf(TranOdr data) {
        return data == null ? null : data.getPhoneNumber();
    }

}
