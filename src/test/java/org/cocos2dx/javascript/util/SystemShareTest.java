/*
 * Calls ShareUtils and SystemUtils as the script does and checks what reaches the Android shadows:
 * started chooser intents, the clipboard, the launcher's requested orientation and the vibrator.
 * Before each test the launcher activity is built and a share target is registered so that a send
 * intent can resolve. sharedIntent takes the next started activity, checks that it is a chooser
 * and unwraps the intent it offers.
 */
package org.cocos2dx.javascript.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Vibrator;

import org.cocos2dx.javascript.wrapper.BaseActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import testsupport.TestSupport;

/** Share, clipboard, orientation and vibrate, as the script calls them on the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class SystemShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BaseActivity activity;

    @Before
    public void launch() throws Exception {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // an app that takes shares
        ComponentName target = new ComponentName("some.share.app", "Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Any MIME type, so text, APK and image shares all resolve to this target.
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    private Intent sharedIntent() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareTextApkAndImageOpenAChooser() throws Exception {
        // An empty package shares through the chooser and returns true; a package that is not
        // installed gives false.
        assertTrue(ShareUtils.shareText("T", "hello", ""));
        Intent text = sharedIntent();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(ShareUtils.shareText("T", "hello", "not.installed"));

        // shareApk shares the file at the app's sourceDir, so sourceDir must point to a real file.
        app.getApplicationInfo().sourceDir = File.createTempFile("own", ".apk").getPath();
        assertTrue(ShareUtils.shareApk("T", "", ""));
        Uri apk = sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is offered as a content URI under the app.data.FileProvider authority, not as a
        // file path.
        assertTrue(apk.toString(), apk.toString().startsWith("content://app.data.FileProvider/"));
        assertFalse(ShareUtils.shareApk("T", "", "not.installed"));

        File img = new File(app.getFilesDir(), "a.png");
        Files.write(img.toPath(), new byte[]{1});
        ShareUtils.shareImageAndText("look", img.getPath(), "", "T");
        Intent image = sharedIntent();
        // With an empty package, the image share names no package.
        assertNull(image.getPackage());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, image.getAction());
        assertEquals("look", image.getStringExtra(Intent.EXTRA_TEXT));
        List<Uri> uris = image.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A file under getFilesDir maps to the provider's files path.
        assertEquals("content://app.data.FileProvider/files/a.png", uris.get(0).toString());
    }

    @Test
    public void clipboardOrientationAndVibrate() {
        // text another app copied is read before this app copies anything
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("l", "c0"));
        assertEquals("c0", SystemUtils.getCopyFromClipboard());
        SystemUtils.copyToClipboard("c1");
        // The copy is checked only after the looper has been idled.
        TestSupport.idle();
        assertEquals("c1", SystemUtils.getCopyFromClipboard());

        // 1 requests landscape and 0 requests portrait; the change shows on the launcher activity
        // after idling.
        SystemUtils.changeOrientation(1);
        TestSupport.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        SystemUtils.changeOrientation(0);
        TestSupport.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        SystemUtils.vibrator(30);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow records the duration in milliseconds, 30 here.
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
    }
}
