/*
 * Registers a new WebModule adapter with TranSdk when androidx.startup runs this initializer,
 * which declares no dependencies.
 */
package com.renvero.webyap

import android.content.Context
import i3.WebModule
import androidx.startup.Initializer
import app.data.TranSdk

class WebInitializer :Initializer<Unit>{
    override fun create(context: Context) {
        TranSdk.registerAdapter(WebModule())
    }
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf()
    }

}
