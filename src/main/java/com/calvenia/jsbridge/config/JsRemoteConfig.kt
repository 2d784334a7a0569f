/*
 * Carries the remote endpoints used by the bridge. A builder collects the resource fetch, share
 * host and share config host URLs, trimming one trailing slash from each as it is set, plus a
 * share path that defaults to fissionPopup. The built config reads every value from that builder
 * on each access, so it reflects later builder changes.
 */
package com.calvenia.jsbridge.config

import androidx.annotation.Keep

@Keep
class JsRemoteConfig private constructor(private val builder: Builder) {

    /**
     * 提供js 功能唤起h5的 本地资源下载接口
     */
    val resFetchUrl: String?
        get() = builder.resFetchUrl

    /**
     * 分享hostname
     */
    val shareHost: String?
        get() = builder.shareHost

    /**
     * 分享链接path
     */
    val sharePath: String
        get() = builder.sharePath


    /**
     * 提供给h5的本地资源分享配置接口
     */
    val shareConfigHost: String?
        get() = builder.shareConfigHost

    /**
     * Lists all four values, and a null one prints as the word null.
     */
    override fun toString(): String {
        return "{" +
                "shareHost: $shareHost" +
                ", sharePath: $sharePath" +
                ", shareConfigHost: $shareConfigHost" +
                ", resFetchUrl: $resFetchUrl" +
                "}"
    }

    @Keep
    open class Builder {
        /**
         * 提供js 功能唤起h5的 本地资源下载接口
         */
        var resFetchUrl: String? = null
            set(value) {
                field = subEnd(value);
            }

        /**
         * 提供给h5的本地资源分享配置接口
         */
        var shareConfigHost: String? = null
            set(value) {
                field = subEnd(value);
            }

        /**
         * 分享hostname
         */
        var shareHost: String? = null
            set(value) {
                field = subEnd(value);
            }

        /**
         * 分享链接path
         */
        var sharePath: String = "fissionPopup"

        /**
         * Removes only one trailing slash: "host/" becomes "host", "host//" becomes "host/", and
         * null passes through unchanged.
         */
        private fun subEnd(s: String?): String? {
            if (s == null) {
                return null;
            }
            return if (s.endsWith("/")) {
                s.substring(0, s.length - 1);
            } else {
                s;
            }
        }

        fun build(): JsRemoteConfig {
            return JsRemoteConfig(this)
        }
    }
}
