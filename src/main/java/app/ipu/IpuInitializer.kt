package app.ipu

import android.content.Context
import androidx.startup.Initializer
import app.data.TranSdk

/**
 * Registers the UPI module with TranSdk at app start-up, as WebInitializer does for the web module.
 */
class IpuInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        TranSdk.registerAdapter(IpuModule())
    }

    /**
     * With no dependencies, this initializer has no set order among the other initializers.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf()
    }
}
