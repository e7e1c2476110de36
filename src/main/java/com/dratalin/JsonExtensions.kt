/*
 * Lets callers read optional keys from an org.json JSONObject without the exception that the plain
 * typed getters throw when a key is missing. Each function first checks has(key), then calls the
 * matching getter, so a key that is present but holds a value of the wrong type can still make
 * that getter throw.
 */
package com.dratalin

import org.json.JSONArray
import org.json.JSONObject

fun getArrayOrNull(json: JSONObject, key: String): JSONArray? =
    if (json.has(key)) json.getJSONArray(key) else null

/**
 * The fallback lambda receives the missing key and runs only when the key is absent, so one lambda
 * can derive a different default for each key.
 */
fun getBooleanOrElse(json: JSONObject, key: String, defaultValue: (String) -> Boolean): Boolean =
    if (json.has(key)) json.getBoolean(key) else defaultValue(key)

fun getBooleanOrNull(json: JSONObject, key: String): Boolean? =
    if (json.has(key)) json.getBoolean(key) else null

fun getIntOrElse(json: JSONObject, key: String, defaultValue: (String) -> Int): Int =
    if (json.has(key)) json.getInt(key) else defaultValue(key)

/**
 * The result is boxed, so null means the key is absent and never means zero.
 */
fun getIntOrNull(json: JSONObject, key: String): Int? {
    return if (json.has(key)) json.getInt(key) else null
}

fun getJSONObjectOrNull(json: JSONObject, key: String): JSONObject? {
    return if (json.has(key)) json.getJSONObject(key) else null
}

fun getLongOrElse(json: JSONObject, key: String, defaultValue: (String) -> Long): Long =
    if (json.has(key)) json.getLong(key) else defaultValue(key)

fun getLongOrNull(json: JSONObject, key: String): Long? =
    if (json.has(key)) json.getLong(key) else null

fun getStringOrElse(json: JSONObject, key: String, defaultValue: (String) -> String): String =
    if (json.has(key)) json.getString(key) else defaultValue(key)

fun getStringOrNull(json: JSONObject, key: String): String? {
    return if (json.has(key)) json.getString(key) else null
}
