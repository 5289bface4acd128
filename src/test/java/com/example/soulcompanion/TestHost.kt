package com.example.soulcompanion

import org.robolectric.RuntimeEnvironment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/** The host's part in tests: puts the app's data where Home leaves it and loads it into the app's lists. */
object TestHost {
    /** The readable source of the data file: one file per top-level key. */
    fun readableData(): JsonObject {
        val all = JsonObject()
        File("stubs/content/data").listFiles { f -> f.name.endsWith(".json") }!!.sorted().forEach {
            all.add(it.name.removeSuffix(".json"), JsonParser.parseString(it.readText()))
        }
        return all
    }

    fun loadData() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        File(app.filesDir, MyApplication.decryptedDataFileName).writeText(readableData().toString())
        app.loadDataFromFile(app)
    }
}
