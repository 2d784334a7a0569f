/*
 * Copies a string from a JS request to the system clipboard and reports success back to the page.
 * The result is true only when a live, non-finishing activity supplied a ClipboardManager;
 * otherwise the reply still goes out with false. After replying, the session callback receives
 * code 1006 with the copied text if the activity is still present and not finishing.
 */
package com.calvenia.jsbridge.events

import android.content.ClipData
import android.content.ClipboardManager
import android.util.Log

import androidx.annotation.Keep

import androidx.core.content.ContextCompat

import jsbridge.AbstractJsBridge
import jsbridge.GsonHelper
import jsbridge.JsBridgeSession
import jsbridge.JsLogger

class CopyClipboardEvent(jsContext: JsBridgeSession) :
  AbstractJsBridge<CopyClipboardEvent.CallbackData>(jsContext) {

  @Keep
  data class Data(
    val copyStr: String
  )

  @Keep
  data class CallbackData(
    val result: Boolean
  )

  override fun invokeAction(name: String, data: String, callbackId: Int) {
    val json = GsonHelper.fromJson(data, Data::class.java)
    if (json == null) {
      Log.e("JsBridge", "copy json to bean parse error", null)
      return
    }
    JsLogger.info("JsBridge", "CopyClipboard execute")
    var resultFlag = false;
    val activity = jsContext.activityRef?.get()
    activity?.run {
      if (isFinishing) {
        JsLogger.warn("JsBridge", "activity finishing")
        // Leaves only the run block, so the false result is still sent.
        return@run;
      }
      val clipboard =
        ContextCompat.getSystemService(this, ClipboardManager::class.java)
      val clip = ClipData.newPlainText("label", json.copyStr)

      clipboard?.setPrimaryClip(clip)
      resultFlag = clipboard != null;
    }
    sendCallback("copyClipboardResponse", CallbackData(resultFlag), callbackId)
    if (jsContext.activityRef?.get()?.isFinishing == false) {
      // 拷贝后，回调拷贝事件
      jsContext.callback?.invoke(1006, json.copyStr);
    }
  }
}
