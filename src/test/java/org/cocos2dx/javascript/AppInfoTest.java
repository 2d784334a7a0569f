/*
 * Checks the values that AppInfoWrapper, AdvertisingUtils and CountryProviderUtils hand to the
 * script. Each test first shapes what they read in the Robolectric app: the APK path for channel
 * values, launch intents and connectivity for device info, a bound binder for the gaid, and
 * telephony and the default locale for the country. apkWithChannel builds a minimal file in
 * signing-block layout, which a second BaseWrapper.start reads. country() clears the utility's
 * process-wide cache through reflection so each changed source is read again.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.cocos2dx.javascript.wrapper.BaseActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import testsupport.TestSupport;

/** The start's channel values, device and app info, gaid and country, as the script and the start read them. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** An APK-like file: an APK Signing Block holding the channel entry, then an empty central directory. */
    static File apkWithChannel(String json) throws Exception {
        byte[] v = json.getBytes(StandardCharsets.UTF_8);
        // Block size, not counting the leading 8-byte size field: the pair's 8-byte length, its
        // 4-byte id, the value, the trailing 8-byte size and the 16-byte magic. For a 10-byte JSON
        // that is 8+4+10+8+16 = 46.
        long size = 8 + 4 + v.length + 8 + 16;
        // The buffer adds the leading size field (8) and a 22-byte ZIP end-of-central-directory
        // record, so 46 becomes 76 bytes; little-endian, as ZIP and APK fields are.
        ByteBuffer b = ByteBuffer.allocate((int) size + 8 + 22).order(ByteOrder.LITTLE_ENDIAN);
        // Written in order: size, pair length (id plus value), id 0x71777777, the JSON value, the
        // size again, then the magic text that ends a signing block.
        b.putLong(size).putLong(4 + v.length).putInt(0x71777777).put(v).putLong(size)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The central directory offset points just past the block, where a reader expects the
        // signing block to end.
        int cd = b.position();
        // End-of-central-directory record: its signature, eight zero bytes for disk numbers and
        // entry counts, a zero directory size, the offset cd and a zero comment length.
        b.putInt(0x06054b50).putLong(0).putInt(0).putInt(cd).putShort((short) 0);
        File f = File.createTempFile("game", ".apk");
        Files.write(f.toPath(), b.array());
        return f;
    }

    @Test
    public void startCachesChannelValuesFromTheSigningBlock() throws Exception {
        // the application's start read Robolectric's APK, which has no block
        assertEquals("", AppInfoWrapper.channel());
        assertEquals("", AppInfoWrapper.subChannel());
        app.getApplicationInfo().sourceDir = apkWithChannel("{\"pub\":\"p\",\"subpub\":\"s\",\"clickid\":\"c\"}").getPath();
        // Running the start again with the new sourceDir re-reads the block; for this entry
        // install_channel comes out equal to pub.
        BaseWrapper.start(app, "t", false);
        assertEquals("p", AppInfoWrapper.channel());
        assertEquals("p", AppInfoWrapper.install_channel());
        assertEquals("s", AppInfoWrapper.subChannel());
        assertEquals("c", AppInfoWrapper.clickId());
    }

    @Test
    public void deviceAndAppInfo() {
        // A VIEW launch with a data URI gives the deep link its query parameter, here k=v.
        Robolectric.buildActivity(BaseActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("x://h/p?k=v"))).setup();
        assertEquals("app.data", AppInfoWrapper.packageName());
        assertEquals("1.0", AppInfoWrapper.versionName());
        assertEquals("1", AppInfoWrapper.versionCode());
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Screen size is compared with the app's own display metrics, not with fixed numbers.
        assertEquals(dm.widthPixels, AppInfoWrapper.screenWidth());
        assertEquals(dm.heightPixels, AppInfoWrapper.screenHeight());
        assertEquals("v", AppInfoWrapper.deepLinkQueryParam("k"));
        // a launch from the launcher has no deep link
        Robolectric.buildActivity(BaseActivity.class).setup();
        assertNull(AppInfoWrapper.deepLinkScheme());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", AppInfoWrapper.networkType());
        // With no active network the type falls back to UNKNOWN.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("UNKNOWN", AppInfoWrapper.networkType());
    }

    @Test
    public void gaidComesFromTheAdIdServiceBinder() {
        // Stands in for the ad id service: after writeNoException, transaction code 1 replies with
        // the string abc and any other code with an int 0.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString("abc");
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
        };
        // Registering the intent and component lets bindService for this action and package reach
        // the binder above.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
        // the store app last: the start's own gaid task may be running and must find the binder too
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        AdvertisingUtils.asyncLoadGaid(app);
        // The load is asynchronous, so the test waits until the gaid is in the cache before
        // reading it through AppInfoWrapper.
        TestSupport.waitFor(() -> "abc".equals(CacheWrapper.get(ConstantCacheKey.COMMON_PARAMS_GAID, "")));
        assertEquals("abc", AppInfoWrapper.gaid());
    }

    @Test
    public void countryFromSimThenNetworkThenLanguage() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Locale locale = Locale.getDefault();
        try {
            // A SIM country wins and is upper-cased; once it is empty, the network country is
            // used.
            shadowOf(tm).setSimCountryIso("in");
            assertEquals("IN", country());
            shadowOf(tm).setSimCountryIso("");
            shadowOf(tm).setNetworkCountryIso("gb");
            assertEquals("GB", country());
            shadowOf(tm).setNetworkCountryIso("");
            // With both empty, the default locale decides: en_US gives OTHERS and hi_IN gives IN.
            Locale.setDefault(Locale.US);
            assertEquals("OTHERS", country());
            Locale.setDefault(new Locale("hi", "IN"));
            assertEquals("IN", country());
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    /** CountryProviderUtils keeps its answer for the process: clear it to ask again. */
    private String country() throws Exception {
        // The cache field is found by name; renaming it in CountryProviderUtils makes this throw
        // NoSuchFieldException.
        Field cached = CountryProviderUtils.class.getDeclaredField("mCountryIsoSystem");
        cached.setAccessible(true);
        cached.set(null, "");
        return CountryProviderUtils.getCountry(app);
    }
}
