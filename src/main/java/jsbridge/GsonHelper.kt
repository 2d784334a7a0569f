/*
 * Wraps one shared Gson instance for parsing and writing JSON, with typed shortcuts such as
 * ResInfoParser.
 */
package jsbridge

import com.calvenia.jsbridge.model.ResInfo
import com.google.gson.Gson

/**
 * Gson 工具: fromJson gives null for null, blank or malformed JSON and never throws.
 */
object GsonHelper {
    private val gson = Gson()

    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        // Null, empty and whitespace-only text all return null here without reaching Gson.
        if (json.isNullOrBlank()) return null
        return try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Because T is reified, the class token comes from the call site's type argument.
     */
    inline fun <reified T> fromJson(json: String?): T? = fromJson(json, T::class.java)

    fun toJson(src: Any?): String = gson.toJson(src)

    object ResInfoParser {
        fun parse(json: String?): ResInfo? = fromJson(json, ResInfo::class.java)
    }

    object SceneConfigParser {
        val gson = Gson()
    }
}
