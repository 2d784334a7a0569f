/*
 * Holds the application and debug flag for the bridge. Each getter reads the builder that created
 * the instance, so later changes to that builder still show through.
 */
package com.calvenia.jsbridge.config

import android.app.Application

import androidx.annotation.Keep

@Keep
class JsBridgeConfig private constructor(private val builder: Builder) {
    val application: Application
        get() = builder.application

    val isDebug: Boolean
        get() = builder.isDebug

    @Keep
    open class Builder @JvmOverloads constructor(var application: Application, var isDebug: Boolean = false) {
        fun build(): JsBridgeConfig {
            return JsBridgeConfig(this)
        }
    }

}
