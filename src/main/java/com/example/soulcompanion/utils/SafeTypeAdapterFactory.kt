package com.example.soulcompanion.utils

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Modifier

/**
 * Tolerates JSON values that do not fit their field (an object where a string is expected, text
 * where a number is expected, ...): such a value is skipped and the field keeps its default,
 * instead of the whole document failing to parse.
 */
class SafeTypeAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (JsonElement::class.java.isAssignableFrom(type.rawType)) return null
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) {
                delegate.write(out, value)
            }

            override fun read(reader: JsonReader): T? {
                val element = JsonParser.parseReader(reader)
                val value = try {
                    delegate.fromJsonTree(element)
                } catch (e: RuntimeException) {
                    Log.w("SafeTypeAdapter", "skipped a " + type.rawType.simpleName + " value: " + e.message)
                    return null
                }
                if (value != null && element.isJsonObject && !Map::class.java.isAssignableFrom(type.rawType)) {
                    keepDefaults(value, delegate.fromJsonTree(JsonObject()))
                }
                return value
            }
        }
    }

    /** Gives the fields that a skipped value left null the value a default object has. */
    private fun keepDefaults(value: Any, defaults: Any?) {
        if (defaults == null) return
        var type: Class<*>? = value.javaClass
        while (type != null && type != Any::class.java) {
            for (field in type.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || field.type.isPrimitive) continue
                field.isAccessible = true
                if (field.get(value) == null) field.set(value, field.get(defaults))
            }
            type = type.superclass
        }
    }
}
