/*
 * Keeps the process-wide SDK state: the Application and the registered payment adapters. Adapters
 * must be registered before init, because init sets up only the adapters and pay channels in the
 * list at that moment, then installs an activity lifecycle tracker. TranService reads both values
 * later to decide whether the SDK can be used.
 */
package app.data

import android.app.Application
import app.core.NetConfigHolder
import app.pay.report.AppKeys
import app.config.NetConfig
import payment.TranAdapter
import app.lifecycle.ActivityTracker
import app.common.AppHelper
import util.Logger

/**
 * TranSDK entry class
 */
object TranSdk {
    @JvmField
    val logTag = Logger.LogTag("TranSdk")

    @JvmField
    val sdkVersion = AppKeys.sdkVersion

    @JvmField
    var application: Application? = null

    /**
     * Keeps registration order. getAdapters hands out copies, so callers that iterate the result
     * cannot change this list.
     */
    @JvmField
    val adapters: MutableList<TranAdapter> = ArrayList()

    fun registerAdapter(adapter: TranAdapter?) {
        // A null adapter is ignored, and an adapter already in the list (compared with equals) is
        // not added a second time.
        adapter?.let { adapter ->
            if (!adapters.contains(adapter)) {
                adapters.add(adapter)
            }
        }
    }

    /**
     * Get Application Context
     */
    fun getApplication(): Application? {
        return application
    }

    /**
     * get All support TranAdapter
     */
    fun getAdapters(): List<TranAdapter> {
        // Returns a snapshot copy, so adapters registered later do not appear in a list that was
        // already handed out.
        return ArrayList(adapters)
    }

    /**
     * Initialization method
     *
     * @param app   application
     * @param config  network config
     * @param channel channel
     */
    @JvmStatic
    fun init(app: Application?, config: NetConfig?, channel: String?) {
        // The config is stored before the application is checked, so a call with a config but a
        // null app replaces the config and then throws.
        if (config == null) throw RuntimeException("netConfig is null!")
        NetConfigHolder.netConfig = config

        if (app == null) throw RuntimeException("application is null!")
        application = app

        // init AppHelper
        AppHelper.init(app.applicationContext)

        // Each adapter is initialized first, then every pay channel it exposes receives the
        // Application. startTran later refuses orders if any channel reports itself uninitialized.
        for (adapter in adapters) {
            Logger.debug(logTag, "support adapter:$adapter")
            adapter.init()

            val pays = adapter.payChannels

            for ((key, value) in pays) {
                value.init(app)
            }
        }

        // Register the Activity life cycle callback
        app.registerActivityLifecycleCallbacks(ActivityTracker(channel ?: ""))
    }
}
