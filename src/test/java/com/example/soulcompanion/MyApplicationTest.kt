/*
 * Robolectric tests of the application class. One test checks that the runner builds it from the
 * manifest. The others check that loadDataFromFile reads the decrypted data file in filesDir,
 * returns its text and fills faqList, readingsList and the questions list. The JSON includes
 * fields of the wrong type, and the assertions show that such fields become "" or 0 while their
 * entries are kept. A file that is cut short still returns its raw text but leaves the lists
 * empty.
 */
package com.example.soulcompanion

import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyApplicationTest {
    /**
     * A getter rather than a stored value, so each access fetches the application Robolectric made
     * for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyApplication
    private val dataFile get() = File(app.filesDir, MyApplication.decryptedDataFileName)

    @Test
    fun appIsCreatedFromTheManifest() {
        assertSame(app, MyApplication.getInstance())
        // WorkManager.getInstance throws when WorkManager was never initialised for this app, so
        // this call returning is itself the check.
        WorkManager.getInstance(app)
    }

    @Test
    fun loadsTheDecryptedDataFileIntoNewLists() {
        val json = """{"FAQs":[{"Title":"Why?","Detail":"Because."},{"Title":{"bad":1},"Detail":"Kept"}],
            "SoulmateReadings":[{"id":"1","Element":"Fire","Reading":[{"desc":"Warm"}]}],
            "SecretCrushQuestions":[{"id":"q1","title":"Eyes?","answers":[{"weightage":3,"text":"Blue"},{"weightage":"lots","text":"Green"}]}]}"""
        dataFile.writeText(json)

        assertEquals(json, app.loadDataFromFile(app))
        // The second FAQ's Title is an object, not a string, and it loads as "" rather than
        // dropping the entry.
        assertEquals(listOf("Why?", ""), app.faqList.map { it.title })
        assertEquals("Kept", app.faqList[1].description)
        assertEquals("Warm", app.readingsList[0].readingArrayList[0].desc)
        // The weightage "lots" is not a number and becomes 0, while 3 is kept as it is.
        assertEquals(listOf(3, 0), app.getQuestionsList()[0].answersArrayList.map { it.weightage })

        // The FAQ and About screens clear the list they took after reloading.
        val taken = app.faqList
        app.loadDataFromFile(app)
        // The list taken before the reload is cleared, but faqList must still hold 2 entries, so
        // each load has to build a new list and not refill the old one.
        taken.clear()
        assertEquals(2, app.faqList.size)
    }

    @Test
    fun missingOrBrokenFileLeavesEmptyLists() {
        assertEquals("", app.loadDataFromFile(app))
        // The closing brace is missing, so the JSON cannot be parsed.
        dataFile.writeText("""{"FAQs":[{"Title":"Why?"}]""")
        assertEquals("""{"FAQs":[{"Title":"Why?"}]""", app.loadDataFromFile(app))
        // The text is still returned as read, but a failed parse leaves the lists empty.
        assertTrue(app.faqList.isEmpty())
    }
}
