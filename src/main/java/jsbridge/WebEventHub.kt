/*
 * Lists the overlay views now showing, each held weakly; WebOverlayView.dismiss removes its own
 * entry.
 */
package jsbridge

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The overlays now showing.
 */
object WebEventHub {
    val overlays: MutableList<WeakReference<WebOverlayView>> = CopyOnWriteArrayList()
}
