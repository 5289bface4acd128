package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/**
 * Quiz intro screen (layout activity_quiz_info). Its callers use the minified field names:
 * b banner container, c Play Now, d toolbar, e quiz image, g info text.
 */
class ActivityQuizInfoBinding private constructor(
    val root: LinearLayout,
    val b: FrameLayout,
    val c: Button,
    val d: Toolbar,
    val e: ImageView,
    val g: TextView
) {
    /** The included quiz_toolbar under its minified names: b back, e menu. */
    class Toolbar(val root: LinearLayout, val b: ImageView, val e: ImageView) {
        companion object {
            fun bind(view: View): Toolbar =
                Toolbar(view as LinearLayout, view.findViewById(R.id.ivBack), view.findViewById(R.id.ivMenu))
        }
    }

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityQuizInfoBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityQuizInfoBinding {
            val view = inflater.inflate(R.layout.activity_quiz_info, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): ActivityQuizInfoBinding = ActivityQuizInfoBinding(
            view as LinearLayout,
            view.findViewById(R.id.b),
            view.findViewById(R.id.c),
            Toolbar.bind(view.findViewById(R.id.d)),
            view.findViewById(R.id.e),
            view.findViewById(R.id.g)
        )
    }
}
