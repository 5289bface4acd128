/*
 * Checks how JustifiedTextView breaks and draws text in Robolectric. view builds a view with
 * full-width, wrap-content params and runs setUp before setText. It then measures at an exact
 * width with at most 2000 px of height and lays out at the measured height. drawn renders onto a
 * fresh canvas and reads back the texts the shadow canvas recorded. shown reads the view's own
 * lines as word texts. The tests cover hyphenating a long word, a view narrower than one
 * character, the last character under native graphics, and clearing the text.
 */
package com.example.soulcompanion.textjustify

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.TypedValue
import android.view.View.MeasureSpec
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import kotlin.math.ceil

/** The justified text of the result screens (DocumentView); legacy graphics measure a character as 1 px times textScaleX. */
@RunWith(RobolectricTestRunner::class)
class JustifiedTextViewTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** A view [width] px wide showing [text], measured and laid out as its parent would. */
    private fun view(text: String, width: Int, setUp: JustifiedTextView.() -> Unit = {}) = JustifiedTextView(app, null).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setUp()
        setText(text)
        layOut(width)
    }

    private fun JustifiedTextView.layOut(width: Int) {
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST))
        layout(0, 0, width, measuredHeight)
    }

    /** The texts drawn on a fresh canvas. */
    private fun JustifiedTextView.drawn(): List<String> {
        // A canvas the view's width by 200 px, so it only catches lines drawn within the top 200
        // px.
        val canvas = Canvas(Bitmap.createBitmap(width, 200, Bitmap.Config.ARGB_8888))
        draw(canvas)
        val shadow = shadowOf(canvas)
        return (0 until shadow.textHistoryCount).map { shadow.getDrawnTextEvent(it).text.toString() }
    }

    private fun JustifiedTextView.shown() = lines.map { line -> line.words.map { it.text } }

    @Test
    fun longWordIsSplitIntoHyphenatedPiecesThatAllShow() {
        val v = view("abcdefgh", 5)
        // Eight 1 px characters in 5 px: "abcd-" fills all 5 px and "efgh" fits in 4.
        assertEquals(listOf("abcd-", "efgh"), v.drawn())
    }

    @Test
    fun longWordInAViewNarrowerThanOneCharacterEnds() {
        // Each character 10 px in a 5 px wide view.
        val v = view("Hi", 5) { textScaleX = 10f }
        // Layout runs on a daemon thread joined for at most 10 s. A loop that never ends then
        // fails the assert below instead of hanging the run.
        val layout = Thread { v.layoutLines() }.apply { isDaemon = true; start(); join(10_000) }
        assertFalse(layout.isAlive)
        // Each line takes one character plus a hyphen even though it is wider than the view, and
        // the last character ends the word.
        assertEquals(listOf(listOf("H-"), listOf("i")), v.shown())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun lastCharacterOfALongWordWiderThanTheHyphenGoesOnItsOwnLine() {
        val v = JustifiedTextView(app, null)
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100f)
        // Wide enough for "iii-" but not for "iiiW".
        val width = ceil(v.paint.measureText("iii-")).toInt()
        assertTrue(v.paint.measureText("iiiW") > width)
        v.setText("iiiW")
        v.layOut(width)
        v.layoutLines()
        // "W" is wider than the hyphen, so it cannot join "iii" and moves to a line of its own.
        assertEquals(listOf(listOf("iii-"), listOf("W")), v.shown())
    }

    @Test
    fun textSetEmptyDrawsNothing() {
        val v = view("Hello there", 100)
        assertEquals(listOf("Hello", "there"), v.drawn())
        v.text = ""
        v.layOut(100)
        assertEquals(emptyList<String>(), v.drawn())
        // After clearing and a new layout, no stale lines remain to draw.
        assertTrue(v.lines.isEmpty())
    }
}
