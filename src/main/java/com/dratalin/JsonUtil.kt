/*
 * JsonUtil creates and fills JSONObjects, and logs instead of throwing when JSONObject refuses a
 * value. RequestBodyUtil turns an object into an OkHttp request body. JsonUtils and the JSONObject
 * extension only forward to these, so every caller gets the same behaviour.
 */
package com.dratalin

import android.util.Log
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

object JsonUtil {

    fun getJsonObject(): JSONObject = JSONObject()

    /**
     * Puts the value under the key. A value JSONObject refuses (NaN or infinite numbers) is logged
     * and left out.
     */
    fun putValue(json: JSONObject, key: String, value: Any?) {
        try {
            // On Android, put with a null value removes the key rather than storing JSON null.
            json.put(key, value)
        } catch (e: JSONException) {
            logError("json putValue $key 异常：${Log.getStackTraceString(e)}")
        }
    }
}

/** The same as [JsonUtil], for callers that use this name. */
object JsonUtils {

    fun putValue(json: JSONObject, key: String, value: Any?) = JsonUtil.putValue(json, key, value)
}

object RequestBodyUtil {

    private val JSON_TYPE: MediaType? = MediaType.parse("application/json; charset=utf-8")

    /** The object's JSON text as a UTF-8 "application/json" body. */
    fun toDefaultRequestBody(json: JSONObject): RequestBody = RequestBody.create(JSON_TYPE, json.toString())
}

/** The same as [RequestBodyUtil.toDefaultRequestBody], for callers that use the extension form. */
fun JSONObject.toDefaultRequestBody(): RequestBody = RequestBodyUtil.toDefaultRequestBody(this)
