/*
 * Builds one shared Gson instance on first access, registering SafeTypeAdapterFactory before
 * creating it.
 */
package com.example.soulcompanion

import com.example.soulcompanion.utils.SafeTypeAdapterFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder

val gson: Gson by lazy {
    GsonBuilder()
        .registerTypeAdapterFactory(SafeTypeAdapterFactory())
        .create()
}
