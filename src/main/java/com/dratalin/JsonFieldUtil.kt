/*
 * Each method forwards unchanged to the top-level function of the same name in JsonExtensions.kt.
 * The package qualifier is needed: without it the call would resolve to the member itself and
 * recurse.
 */
package com.dratalin

import org.json.JSONArray
import org.json.JSONObject

/**
 * The readers of JsonExtensions.kt under the name callers write, `JsonFieldUtil.x`.
 */
object JsonFieldUtil {

    fun getStringOrNull(json: JSONObject, key: String): String? = com.dratalin.getStringOrNull(json, key)

    fun getStringOrElse(json: JSONObject, key: String, defaultValue: (String) -> String): String =
        com.dratalin.getStringOrElse(json, key, defaultValue)

    fun getIntOrElse(json: JSONObject, key: String, defaultValue: (String) -> Int): Int =
        com.dratalin.getIntOrElse(json, key, defaultValue)

    fun getJSONObjectOrNull(json: JSONObject, key: String): JSONObject? =
        com.dratalin.getJSONObjectOrNull(json, key)

    fun getArrayOrNull(json: JSONObject, key: String): JSONArray? = com.dratalin.getArrayOrNull(json, key)
}
