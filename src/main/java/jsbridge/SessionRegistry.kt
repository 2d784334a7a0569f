/*
 * Process-wide, lazily created map of JsBridgeSession objects keyed by string.
 */
package jsbridge

object SessionRegistry {
    val sessions by lazy { HashMap<String, JsBridgeSession>() }
}
