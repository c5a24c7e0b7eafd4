/*
 * Keeps small values in private SharedPreferences files chosen by name, and whole beans as Gson
 * JSON in one file. Writes use apply(), so a read right after sees the new value while the disk
 * write finishes later.
 */
package com.pridebex.mitan.utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.pridebex.mitan.base.AppApplication

object SharedPreferenceUtil {

    /**
     * Whole beans are kept here as JSON, one key each.
     */
    private const val OBJECT_FILE_NAME = "OBJECT_FILE_NAME"

    private val mGson = Gson()

    private fun getPreferences(fileName: String): SharedPreferences {
        return AppApplication.INSTANCE.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    fun getStringValueByKey(fileName: String, key: String): String? {
        return getPreferences(fileName).getString(key, null)
    }

    /**
     * False when the key was never saved.
     */
    fun getBooleanValueByKey(fileName: String, key: String): Boolean {
        return getPreferences(fileName).getBoolean(key, false)
    }

    fun saveValue(fileName: String, key: String, value: String) {
        // A key saved as a String must not be read with getBooleanValueByKey: SharedPreferences
        // throws ClassCastException for a mismatched type.
        getPreferences(fileName).edit().putString(key, value).apply()
    }

    fun saveValue(fileName: String, key: String, value: Boolean) {
        getPreferences(fileName).edit().putBoolean(key, value).apply()
    }

    fun saveObject(key: String, obj: Any) {
        getPreferences(OBJECT_FILE_NAME).edit().putString(key, mGson.toJson(obj)).apply()
    }

    /**
     * Null when nothing is saved under key.
     */
    fun <T> getObject(key: String, clazz: Class<T>): T? {
        val json = getPreferences(OBJECT_FILE_NAME).getString(key, null) ?: return null
        // Gson fills only the fields present in the stored JSON; the others keep their defaults.
        return mGson.fromJson(json, clazz)
    }

    fun clearObject(key: String) {
        // After this, getObject for the key returns null.
        getPreferences(OBJECT_FILE_NAME).edit().remove(key).apply()
    }
}
