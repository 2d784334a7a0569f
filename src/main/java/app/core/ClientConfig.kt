package app.core

import java.lang.reflect.Type

/** One request: host + path, its parameters, the callback and the type to parse the answer into. */
class ClientConfig<T> {
    var host: String? = null
    var path: String? = null
    var uid: String? = null
    var callback: ResponseCallback? = null
    /**
     * The map may be null, and so may each of its values.
     */
    var params: Map<String, String?>? = null

    /** T is erased, so the answer's class is given here; null means IPUOdrResponse. */
    var responseType: Type? = null
}
