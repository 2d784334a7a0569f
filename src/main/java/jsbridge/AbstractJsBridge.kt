/*
 * Forwards every incoming bridge event straight to the subclass's invokeAction and gives
 * subclasses sendCallback for replies. sendCallback packs name, data and eventId into a map, turns
 * it into JSON and passes it as a single-quoted string to the page's onAppFunctionCallback;
 * nothing is sent when the session has no bridge.
 */
package jsbridge

abstract class AbstractJsBridge<T>(jsContext: JsBridgeSession) : BaseJsHandler(jsContext) {
    override fun onEvent(name: String, data: String, uniqueCode: Int) {
        invokeAction(name, data, uniqueCode)
    }

    abstract fun invokeAction(name: String, data: String, uniqueCode: Int)

    fun sendCallback(name: String, data: T, uniqueCode: Int) {
        JsLogger.debug("JsBridge", "onAppFuncCallback name=$name  eventId=$uniqueCode")

        // data must not be null, because the cast to Any fails on null.
        val map: Map<String, Any?> = mapOf(
            "name" to name,
            "data" to (data as Any),
            "eventId" to uniqueCode
        )
        JsLogger.info("JsBridge", "map=" + name)


        val  jsonString = GsonHelper.toJson(map)

        JsLogger.info("JsBridge", jsonString)

        JsLogger.debug("JsBridge", "onAppFuncCallback jsonStr=$jsonString")
        // escape so the JSON stays intact inside a single-quoted JS string literal
        val escapedJson = jsonString.replace("\\", "\\\\").replace("'", "\\'")
        val jsCode = "javascript:onAppFunctionCallback('$escapedJson')"
        jsContext.bridge?.callJs(jsCode)
    }
}
