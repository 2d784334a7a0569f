/*
 * Handles a bridge request for Android runtime permissions. The page sends a JSON list of
 * permission names, and the handler checks each one against the current activity. If all are
 * already granted, it replies right away with result 0. Otherwise it opens the system permission
 * dialog under request code 1002 and sends no reply from this class. The event id is kept in a
 * companion field, so it is shared by every instance and replaced by each new request.
 */
package com.calvenia.jsbridge.events

import android.content.pm.PackageManager
import android.util.Log
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import jsbridge.AbstractJsBridge
import jsbridge.GsonHelper
import jsbridge.JsBridgeSession
import jsbridge.JsLogger
import androidx.core.app.ActivityCompat

class RequestPermissionEvent(
    jsContext: JsBridgeSession
) : AbstractJsBridge<RequestPermissionEvent.CallbackData>(
    jsContext
) {

    @Keep
    data class Data(
        val permissionName: List<String>
    )

    @Keep
    data class CallbackData(
        val result: Int
    )

    override fun invokeAction(
        name: String,
        data: String,
        eventId: Int
    ) {
        /**
         * This writes the shared companion field rather than an instance field, so a second
         * request arriving before the first is answered overwrites the id the first one would
         * reply with.
         */
        Companion.eventId = eventId
        val eventData = GsonHelper.fromJson<Data>(data)
        if (eventData == null) {
            Log.e("JsBridge", "permissionName json to bean parse error", null)
            return
        }
        requestPermission(eventData.permissionName)
    }

    private fun requestPermission(permissionName: List<String>) {
        JsLogger.info("JsBridge", "requestPermission execute")
        // The activity is held through a weak reference; if it has been collected, the request
        // ends silently with no callback.
        val activity = jsContext.activityRef?.get() ?: return
        if (activity.isFinishing){
            JsLogger.warn("JsBridge", "activity finishing")
            return
        }
        // When any permission is missing, the answer comes later through the activity's permission
        // result for code 1002, not from this method.
        if (!checkPermissions(permissionName)) {
            ActivityCompat.requestPermissions(
                activity, permissionName.toTypedArray(), REQUEST_PERMISSION_EVENT_CODE
            )
        } else {
            val data = CallbackData(0)
            // There is no local eventId in this method, so this passes the companion value set in
            // invokeAction.
            sendCallback(REQUEST_PERMISSION_EVENT_RETURN, data, eventId)
        }
    }

    /**
     * Returns false when the activity is gone, and true for an empty list because check starts as
     * true.
     */
    fun checkPermissions(permissions: List<String>): Boolean {
        jsContext.activityRef?.get() ?: return false
        var check = true
        permissions.forEach {
            Log.e("JsBridge", "$it${ContextCompat.checkSelfPermission(jsContext.activityRef?.get()!!, it)}", null)
            // Once one permission is missing the rest are no longer checked
            check =
                check && (ContextCompat.checkSelfPermission(jsContext.activityRef?.get()!!, it) == PackageManager.PERMISSION_GRANTED)
        }
        return check;
    }

    companion object {
        /**
         * Holds -1 until the first invokeAction call stores a real id.
         */
        var eventId = -1
        const val REQUEST_PERMISSION_EVENT_CODE = 1002
        const val REQUEST_PERMISSION_EVENT_RETURN = "requestPermissionResponse"
    }
}
