package base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.renvero.yapsdk.yap.model.TranError;

import app.data.TranService;

import core.ViewIds;

import tran.TranCallback;
import tran.TranReport;

/**
 * Base of the payment pages: title bar, loading view, fragments and the result set for the
 * merchant.
 */
public abstract class CardListView extends AppCompatActivity {
    public TextView titleView;
    public View loadingView;
    public boolean isNativePage;
    public boolean isFullScreen;
    public boolean isVisible;

    public abstract int getLayoutId();

    public int getTitleId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before any lookup. Title, loading and back are optional, and a
        // layout without them is left as it is.
        setContentView(getLayoutId());
        titleView = findViewById(ViewIds.title);
        loadingView = findViewById(ViewIds.loading);
        View back = findViewById(ViewIds.back);
        if (back != null) {
            back.setOnClickListener(v -> onBackPressed());
        }
        if (getTitleId() != 0) {
            setTitleText(getTitleId());
        }
        // initData runs last, after the title and back button are wired, so it can change them.
        initData();
    }

    /** Hook at the end of onCreate, before the page's own body runs. */
    public void initData() {
    }

    public void setTitleText(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    /** No back stack: back on a status page finishes the page with its result. */
    public void showFragment(Fragment fragment, int containerId) {
        // commitAllowingStateLoss doesn't throw after onSaveInstanceState, but the change can be
        // lost if the page is restored.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment)
                .commitAllowingStateLoss();
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /** Shows the page in its loading state; a full-screen page shows no title bar. */
    public void initView() {
        if (titleView != null && isFullScreen) {
            titleView.setVisibility(View.GONE);
        }
        showLoading();
        // isVisible turns true here, not in onStart, and false in every onStop.
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    /** On a page other than the native one, dismissing the dialog also ends the page. */
    public void showErrorDialog(String msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(d -> {
                    // The flag is read when the dialog closes, not when it opens.
                    if (!isNativePage) {
                        finish();
                    }
                })
                .show();
    }

    public void handleSuccess(String odrId) {
        // Result codes are 10001 error, 10002 success, 10004 pending and 10005 cancel, each with
        // the order id under "odrId".
        setResult(10002, result(odrId));
    }

    public void handleError(String odrId, TranError error) {
        Intent data = result(odrId);
        // A null error throws here.
        data.putExtra("errCode", error.getCode());
        data.putExtra("errMsg", error.getMsg());
        setResult(10001, data);
    }

    public void handleCancel(String odrId) {
        setResult(10005, result(odrId));
    }

    public void handlePending(String odrId, String msg) {
        setResult(10004, result(odrId).putExtra("errMsg", msg));
    }

    private static Intent result(String odrId) {
        Intent data = new Intent();
        data.putExtra("odrId", odrId);
        return data;
    }

    /** Replays the outcome that reached this page's report while it was paused. */
    public void handlePendingResult() {
        TranService service = TranService.getInstance();
        TranReport report = null;
        // The pending map is walked under the service lock, and the replay runs after the lock is
        // released.
        synchronized (service) {
            for (TranService.PendingTran p : service.pending.values()) {
                TranReport r = p.getCallback();
                // Pages are matched by identity. If several pending orders point at this page, the
                // last one found is replayed.
                if (r != null && r.getHost() == this) {
                    report = r;
                }
            }
        }
        if (report != null && this instanceof TranCallback) {
            report.replayResult((TranCallback) this);
        }
    }

    /**
     * A sub-page (it carries "odrId") hands the pay page's return to its order's report and
     * closes; the outcome reaches the native page through the report.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String odrId = getIntent() != null ? getIntent().getStringExtra("odrId") : null;
        // Only the pay page's return (request 10005) on a sub-page is handled. Every other result
        // goes to super alone.
        if (requestCode == 10005 && odrId != null) {
            TranReport report = TranService.getCallback(odrId);
            if (report != null) {
                report.handleResult(10005, resultCode, data);
            }
            // The page finishes even without a report, so the sub-page never stays open once the
            // pay page returns.
            finish();
        }
    }
}
