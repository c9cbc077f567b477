/*
 * Gson-based reader for JSON bodies.
 */
package com.weldaza.fma.core.data.remote.model.gsonadapter

import com.google.gson.Gson
import okio.BufferedSource
import kotlin.reflect.KClass

/** Reads a JSON body, such as an error body, into [type]. */
class JsonParser(private val gson: Gson) {
    /**
     * Reads the whole remaining source as UTF-8, which spends the source. Gson may return null,
     * hence T?.
     */
    fun <T : Any> parse(source: BufferedSource, type: KClass<T>): T? = gson.fromJson(source.readUtf8(), type.java)
}
