/*
 * Answers a JS query about whether the app named by the raw data string is installed, replying
 * with that package name and a flag. If getApplicationInfo throws NameNotFoundException, the app
 * is marked as missing. If there is no activity or it is finishing, no reply is sent.
 */
package com.calvenia.jsbridge.events

import android.content.pm.PackageManager
import android.util.Log

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import jsbridge.AbstractJsBridge
import jsbridge.JsBridgeSession
import jsbridge.JsLogger

class QueryAppInstallEvent(jsContext: JsBridgeSession) :
  AbstractJsBridge<QueryAppInstallEvent.CallbackData>(jsContext) {

  @Keep
  data class CallbackData(
    @SerializedName("package_name")
    val packageName: String,
    val installed: Boolean
  )

  override fun invokeAction(name: String, data: String, callbackId: Int) {
    JsLogger.info("JsBridge", "QueryAppInstallEvent execute")
    val activity = jsContext.activityRef?.get()
    activity?.run {
      if (isFinishing) {
        // Returns from invokeAction, so unlike a missing package, this case sends no callback.
        return;
      }
      val pm = activity.packageManager
      var resultFlag = true;
      try {
        pm.getApplicationInfo(data, 0);
      } catch (e: PackageManager.NameNotFoundException) {
        val msg = "the queried " + data + " app not installed ";
        Log.w("JsBridge", msg);
        resultFlag = false
      }
      if (resultFlag) {
        // 该包名的应用已经安装
        val msg = "the queried " + data + " app installed";
        JsLogger.info("JsBridge", msg);
      }
      sendCallback("queryAppInstallResponse", CallbackData(data, resultFlag), callbackId)
    }
  }
}
