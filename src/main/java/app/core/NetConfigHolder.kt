/*
 * Holds one process-wide NetConfig; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
package app.core

import app.config.NetConfig

object NetConfigHolder {
    lateinit var netConfig: NetConfig
}
