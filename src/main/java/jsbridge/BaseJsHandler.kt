/*
 * Abstract base for JS handlers: holds a reassignable bridge session and implements EventCallback.
 */
package jsbridge

abstract class BaseJsHandler(var jsContext: JsBridgeSession) : EventCallback
