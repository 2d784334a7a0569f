package org.cocos2dx.javascript.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.cocos2dx.javascript.wrapper.BaseActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import testsupport.TestSupport;

/** Download as the script calls it; the events are read at the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    private static final Uri MY_DOWNLOADS = Uri.parse("content://downloads/my_downloads");
    private final List<String> lines = TestSupport.scriptLines();
    private File dir;

    @Before
    public void launch() {
        Robolectric.buildActivity(BaseActivity.class).setup();
        lines.clear();
        dir = app.getExternalFilesDir(null);
    }

    /** The id DownloadManager gave url, after setting its status. */
    private long mark(String url, int status) {
        // Rows come from enqueue calls, both the test's and the wrapper's; try-with-resources
        // closes the cursor.
        try (Cursor c = dm.query(new DownloadManager.Query())) {
            while (c.moveToNext()) {
                if (url.equals(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)))) {
                    long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                    // The status is set on the shadow of the stored request, so later queries
                    // report it.
                    shadowOf(shadowOf(dm).getRequest(id)).setStatus(status);
                    return id;
                }
            }
        }
        // No row for url means nothing enqueued it.
        throw new AssertionError("not enqueued: " + url);
    }

    @Test
    public void alreadyDownloadedFileSucceedsAtOnce() throws Exception {
        File dest = new File(dir, "done.apk");
        Files.write(dest.toPath(), new byte[]{1});
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://downloads.test/done.apk")));
        mark("http://downloads.test/done.apk", DownloadManager.STATUS_SUCCESSFUL);
        // dest already exists and the URL's row is successful, so success is reported at once;
        // org.json escapes each slash in the URL as \/, and quote gives the path the same
        // escaping.
        DownloadWrapper.download("t", "http://downloads.test/done.apk", new File(dir, "c").getPath(), dest.getPath());
        TestSupport.idle();
        assertEquals("JsApi.callBackEvent(\"Event.OnDownloadSuccess\", {\"download_url\":\"http:\\/\\/downloads.test\\/done.apk\","
                + "\"dest_file_abs_path\":" + org.json.JSONObject.quote(dest.getPath()) + "});", lines.get(0));
    }

    /** Plays the system's part in starting a download: creates the service and binds the script's download to it. */
    private ServiceController<DownloadService> bind(String url, File cache, File dest) {
        Intent intent = new Intent(app, DownloadService.class)
                .putExtra(DownloadService.BUNDLE_KEY_DOWNLOAD_URL, url)
                .putExtra(DownloadService.BUNDLE_KEY_DOWNLOAD_TITLE, "t")
                .putExtra(DownloadService.BUNDLE_KEY_DOWNLOAD_CACHE_FILE_PATH, cache.getPath())
                .putExtra(DownloadService.BUNDLE_KEY_DOWNLOAD_DEST_FILE_PATH, dest.getPath());
        // create runs onCreate; the service is never started, only bound through the registration
        // below.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadService.class),
                new ComponentName(app, DownloadService.class), service.get().onBind(intent));
        // The wrapper's bind reaches the registered binder once the looper is idled.
        DownloadWrapper.download("t", url, cache.getPath(), dest.getPath());
        TestSupport.idle();
        return service;
    }

    /** Binds the download, then broadcasts its completion with the given status as the system does. */
    private void complete(String url, File cache, File dest, int status) {
        bind(url, cache, dest);
        long id = mark(url, status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // A success produces two lines, progress then success, and a failure only one, so the
        // number to wait for depends on status.
        TestSupport.waitFor(() -> lines.size() >= (status == DownloadManager.STATUS_SUCCESSFUL ? 2 : 1));
    }

    @Test
    public void completionGivesProgressThenSuccessOrFailure() throws Exception {
        File cache = new File(dir, "cache.apk");
        // dest sits in a subdirectory that does not exist yet; after success it holds the cache
        // file's two bytes.
        File dest = new File(dir, "sub/dest.apk");
        Files.write(cache.toPath(), new byte[]{7, 8});
        complete("http://downloads.test/a.apk", cache, dest, DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(lines.get(0), lines.get(0).startsWith("JsApi.callBackEvent(\"Event.OnDownloading\", {\"download_url\":"));
        assertTrue(lines.get(1), lines.get(1).startsWith("JsApi.callBackEvent(\"Event.OnDownloadSuccess\""));
        assertEquals(2, Files.readAllBytes(dest.toPath()).length);
        // a later change in the downloads no longer reaches the finished download
        app.getContentResolver().notifyChange(MY_DOWNLOADS, null);
        TestSupport.idle();

        lines.clear();
        // The same cache file is reused; only the failed status matters here.
        complete("http://downloads.test/b.apk", cache, new File(dir, "b.apk"), DownloadManager.STATUS_FAILED);
        assertTrue(lines.get(0), lines.get(0).startsWith("JsApi.callBackEvent(\"Event.OnDownloadFailed\", {\"download_url\":"));
    }

    @Test
    public void progressIsPolledOnceAndStopsWhenTheServiceIsDestroyed() throws Exception {
        ServiceController<DownloadService> service = bind("http://downloads.test/c.apk", new File(dir, "c.apk"), new File(dir, "d.apk"));
        // the download's row changes twice: still one poll, one progress event a second
        app.getContentResolver().notifyChange(MY_DOWNLOADS, null);
        app.getContentResolver().notifyChange(MY_DOWNLOADS, null);
        // The first line comes asynchronously, so the test waits for it, then 300 ms more to show
        // that the second change added no second line.
        TestSupport.waitFor(() -> !lines.isEmpty());
        Thread.sleep(300);
        TestSupport.idle();
        assertEquals(lines.toString(), 1, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("JsApi.callBackEvent(\"Event.OnDownloading\""));
        // Destroying the service stops the polling; 1500 ms is longer than a second, so a poll
        // still running would have added a line.
        service.destroy();
        lines.clear();
        Thread.sleep(1500);
        TestSupport.idle();
        assertTrue(lines.toString(), lines.isEmpty());
    }
}
