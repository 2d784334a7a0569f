/*
 * Detects soft-keyboard visibility by comparing the window's visible display frame with the root
 * view height on every global layout. When the keyboard appears, it shrinks the activity's first
 * content child to the visible area, restores the full height when the keyboard hides, and
 * notifies a replaceable listener. Repeated layouts with an unchanged visible height are ignored.
 */
package jsbridge

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * A helper listener to watch the change of soft keyboard visibility. please note this helper
 * could only receive callback during using the Activity window.
 *
 * @see KeyboardVisibilityListener
 */
internal class SoftKeyboardWatcher(activity: Activity, var listener: KeyboardVisibilityListener?) {

    /**
     * Expects android.R.id.content to be a FrameLayout whose first child uses
     * FrameLayout.LayoutParams; otherwise construction fails on the casts.
     */
    private val contentView: View =
        (activity.findViewById<View>(android.R.id.content) as FrameLayout).getChildAt(0)
    /**
     * Starts at 0, so the first layout pass with a nonzero visible height always resizes and
     * notifies.
     */
    private var lastVisibleHeight: Int = 0
    private val contentLayoutParams: FrameLayout.LayoutParams

    init {
        contentView.viewTreeObserver.addOnGlobalLayoutListener {
            onLayoutChanged()
        }
        // The height is changed in place on these params, and requestLayout afterwards applies it.
        contentLayoutParams = contentView.layoutParams as FrameLayout.LayoutParams
    }

    private fun onLayoutChanged() {
        val r = Rect()
        contentView.getWindowVisibleDisplayFrame(r)
        val visibleHeight = r.bottom - r.top
        if (visibleHeight == lastVisibleHeight)
            return

        val rootViewHeight = contentView.rootView.height
        val keyboardHeight = rootViewHeight - visibleHeight
        // A hidden area larger than a quarter of the root counts as the keyboard. For example,
        // root 2000 with visible 1200 hides 800, which exceeds 500, so the height becomes 1200.
        // Visible 1900 hides only 100 and is treated as no keyboard.
        if (keyboardHeight > rootViewHeight / 4) { // it means keyboard is visible
            contentLayoutParams.height = rootViewHeight - keyboardHeight
            listener?.onKeyboardVisibilityChanged(true)
        }
        else {
            contentLayoutParams.height = rootViewHeight
            listener?.onKeyboardVisibilityChanged(false)
        }
        contentView.requestLayout()
        lastVisibleHeight = visibleHeight
    }

    interface KeyboardVisibilityListener {
        fun onKeyboardVisibilityChanged(isVisible: Boolean)
    }

    companion object
}
