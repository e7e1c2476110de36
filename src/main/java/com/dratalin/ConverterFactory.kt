/*
 * Supplies a default Gson converter factory for building Retrofit clients.
 */
package com.dratalin

import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 的 JSON 转换器：Gson
 */
object ConverterFactory {

    fun create(): GsonConverterFactory = GsonConverterFactory.create()
}
