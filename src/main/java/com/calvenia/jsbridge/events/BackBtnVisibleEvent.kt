/*
 * Handles a JS request that shows or hides the back button and places it at the start or end of
 * its parent. The JSON payload is parsed into Data. On a parse failure, or when the session has no
 * live activity or that activity is finishing, nothing changes and no reply is sent. Gravity 1
 * pins the button to the end edge and mirrors it horizontally, and any other value restores the
 * start-edge layout.
 */
package com.calvenia.jsbridge.events

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.annotation.Keep

import app.data.R

import jsbridge.BaseJsHandler
import jsbridge.GsonHelper
import jsbridge.JsBridgeSession
import jsbridge.JsLogger

class BackBtnVisibleEvent(jsContext: JsBridgeSession) :
  BaseJsHandler(jsContext) {

  override fun onEvent(name: String, data: String, callbackId: Int) {
    val json = GsonHelper.fromJson(data, Data::class.java)
    if (json == null) {
      Log.e("JsBridge", "btn visible json to bean parse error", null)
      return
    }
    JsLogger.info("JsBridge", "setBackBtnVisible execute")
    val activity = jsContext.activityRef?.get()

    activity?.run {
      if (isFinishing) {
        JsLogger.warn("JsBridge", "activity finishing")
        // Returns from onEvent itself, not just from the run block.
        return;
      }
      val ivBackBtn = findViewById<ImageView>(R.id.back_button)

      if (json.visible) {
        ivBackBtn?.visibility = View.VISIBLE;
      } else {
        ivBackBtn?.visibility = View.GONE;
      }
      var layoutParams: RelativeLayout.LayoutParams;
      if (json.gravity == 1) {
        layoutParams = RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        // A scaleX of -1 mirrors the image, and the start branch sets it back to 1 so that
        // switching gravity back restores it.
        findViewById<ImageView>(R.id.back_button)!!.scaleX = -1f;
        layoutParams.topMargin = 16;
        layoutParams.marginEnd = 32;
      } else {
        layoutParams = RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.marginStart = 16;
        layoutParams.topMargin = 16;
        findViewById<ImageView>(R.id.back_button)!!.scaleX = 1f;
      }
      findViewById<ImageView>(R.id.back_button)!!.layoutParams = layoutParams;

    }
  }


  @Keep
  data class Data(
    val visible: Boolean,
    val gravity: Int
  )

}
