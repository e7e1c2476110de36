/*
 * Wraps one private SharedPreferences file of the App with typed put and get calls per key. Writes
 * go through apply, so they reach memory at once and disk later, and deleteSharedPreferences wipes
 * the whole file.
 */
package com.dratalin

import android.content.Context
import android.content.SharedPreferences

/**
 * 功能描述：应用的 SharedPreferences 存储，设置项按 key 读写，重启后保留
 */
object PreferenceStore {

    private const val PREFERENCES_NAME = "settings"

    /**
     * Looked up again through App.instance() on every access, so no field holds the
     * SharedPreferences reference.
     */
    private val preferences: SharedPreferences
        get() = App.instance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    /**
     * null 删除该 key，之后读到的是默认值
     */
    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    /**
     * The elvis keeps the declared non-null return type when the platform call yields null.
     */
    fun getString(key: String, defValue: String): String = preferences.getString(key, defValue) ?: defValue

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    fun putFloat(key: String, value: Float) {
        preferences.edit().putFloat(key, value).apply()
    }

    fun getFloat(key: String, defValue: Float): Float = preferences.getFloat(key, defValue)

    fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun getLong(key: String, defValue: Long): Long = preferences.getLong(key, defValue)

    fun removeKey(key: String) {
        preferences.edit().remove(key).apply()
    }

    /**
     * 清空并删除整个存储文件；先同步清空，未写完的 apply 不会把旧值写回
     */
    fun deleteSharedPreferences() {
        preferences.edit().clear().commit()
        // Removing the file after clearing it means later reads see only the defaults.
        App.instance().deleteSharedPreferences(PREFERENCES_NAME)
    }
}
