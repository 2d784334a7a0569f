package jsbridge

/**
 * publicEvent: hands the page's data to the host callback with type 1003; the host answers with
 * Builder.sendDataToWeb, which reaches the page as publicResponseEvent.
 */
class PublicEventHandler(jsContext: JsBridgeSession) : AbstractJsBridge<String>(jsContext) {
    override fun invokeAction(name: String, data: String, uniqueCode: Int) {
        JsLogger.info("JsBridge", "PublicEvent execute")
        // Skipped when the activity is finishing or gone, because a null reference fails the ==
        // false check.
        if (jsContext.activityRef?.get()?.isFinishing == false) {
            jsContext.callback?.invoke(1003, data)
        }
    }
}
