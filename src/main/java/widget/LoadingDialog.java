/*
 * Builds the Dialog lazily on the first getDialog call and reuses it after that, with no title and
 * a bare ProgressBar as content. Showing it is left to the caller, who can check canShow first.
 * dismiss acts only while the dialog is showing and the activity is neither finishing nor
 * destroyed.
 */
package widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/** A progress dialog that cannot be cancelled, shown while the pay config loads. */
public class LoadingDialog {
    private final Activity activity;
    private Dialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public boolean canShow() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public Dialog getDialog() {
        if (dialog == null && activity != null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new ProgressBar(activity));
            dialog.setCancelable(false);
        }
        return dialog;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing() && canShow()) {
            dialog.dismiss();
        }
    }
}
