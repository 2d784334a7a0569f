/*
 * Keeps the activity's content child as wide as the visible window area. A global layout listener
 * compares the visible frame width with the last width seen and, on a change, resizes the child
 * and requests layout.
 */
package jsbridge

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.FrameLayout

class ResizeWorkaround(activity: Activity) {

    val contentView: View
    val layoutParams: FrameLayout.LayoutParams

    var lastWidth = 0

    init {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        contentView = content!!.getChildAt(0);
        contentView.viewTreeObserver
            .addOnGlobalLayoutListener(OnGlobalLayoutListener { adjustWidth() });
        // The child's layout params must be FrameLayout.LayoutParams, or this cast throws.
        layoutParams = contentView.layoutParams as FrameLayout.LayoutParams
    }

    private fun adjustWidth() {
        val r = Rect()
        contentView.getWindowVisibleDisplayFrame(r);
        val newWidth = r.right - r.left
        if (newWidth != lastWidth) {
            val deltaWidth = contentView.rootView.width - newWidth
            // For example, root 1080 and visible 720 give a delta of 360, so the width becomes
            // 720. A delta of 20 or less uses the full 1080.
            if (deltaWidth > 20) {
                // 可见区域变窄，调整宽度
                layoutParams.width = contentView.rootView.width - deltaWidth
            } else {
                // 否则使用完整宽度
                layoutParams.width = contentView.rootView.width
            }
            contentView.requestLayout()
            lastWidth = newWidth
        }
    }

    companion object
}
