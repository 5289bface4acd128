package res

import com.example.soulcompanion.R

/** Styleables read by custom views (R.styleable); static fields for the Java view that reads them. */
object StyleableResources {
    @JvmField val JustifiedTextView: IntArray = R.styleable.JustifiedTextView
    @JvmField val JustifiedTextView_gravity = R.styleable.JustifiedTextView_gravity
}
