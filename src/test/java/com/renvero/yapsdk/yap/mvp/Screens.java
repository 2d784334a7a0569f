package com.renvero.yapsdk.yap.mvp;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvero.yapsdk.yap.model.TranOdr;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.TranService;
import core.ViewIds;
import standin.StandInServer;
import tran.ReportListener;
import tran.TranReport;

/** What the screen tests share: orders, pages opened as their callers open them, rows shown, data edits. */
final class Screens {
    /**
     * First content of each rewritten data file, kept until restore(). The map is static, so a
     * test that calls rewrite() must call restore(), or later tests see its edits.
     */
    private static final Map<String, String> SAVED = new HashMap<>();

    /**
     * The id goes into the JSON unescaped, so it must not hold a quote or a backslash.
     */
    static TranOdr odr(String id) {
        return new Gson().fromJson("{\"mid\":\"m1\",\"m_odr_id\":\"" + id + "\",\"uid\":\"u1\",\"amount\":\"100\","
                + "\"country\":\"IN\",\"phone\":\"9876543210\",\"unit\":\"INR\"}", TranOdr.class);
    }

    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The order as the native page leaves it for its list pages: pending, with a report on host. */
    static TranReport pending(Activity host, String id, String tranType) {
        TranOdr odr = odr(id);
        odr.setTranType(tranType);
        TranReport report = new TranReport(host, new ReportListener());
        report.bind(odr);
        TranService.getInstance().putPending(id, report, odr, 999);
        return report;
    }

    static <T extends Activity> T open(Class<T> page, String odrId) {
        return Robolectric.buildActivity(page, new Intent().putExtra("odrId", odrId)).setup().get();
    }

    /** The next page an activity started, once it has. */
    static ShadowActivity.IntentForResult next(Activity a) {
        // The page may be started by a posted step, so this waits until one is queued. get then
        // takes it off the queue.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The texts of a list's rows, as laid out on screen. */
    static List<String> rows(ViewGroup list) {
        // Adapter-backed lists create rows only during layout, and only as many as fit, so the
        // list is laid out 4000 pixels tall to hold every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row is either a TextView itself or holds one under row_name.
            out.add(String.valueOf((row instanceof TextView ? (TextView) row
                    : (TextView) row.findViewById(ViewIds.row_name)).getText()));
        }
        return out;
    }

    /** Rewrites a stand-in data file for this test; restore() puts it back. */
    static void rewrite(String file, String from, String to) throws IOException {
        String s = StandInServer.read(file);
        // putIfAbsent keeps the original when a file is rewritten twice, so restore() puts back
        // the first content, not the first edit.
        SAVED.putIfAbsent(file, s);
        Files.write(StandInServer.data(file).toPath(), s.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    static void restore() throws IOException {
        for (Map.Entry<String, String> e : SAVED.entrySet()) {
            Files.write(StandInServer.data(e.getKey()).toPath(), e.getValue().getBytes(StandardCharsets.UTF_8));
        }
        SAVED.clear();
    }
}
