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
 * Love quiz result screen (layout activity_love_quiz_result). Its caller uses the minified field
 * names: b banner container, c toolbar, d/g/h/f/e the five result letters (in that order),
 * j description, l and k the two heading lines, i the more-options panel.
 */
class ActivityLoveQuizResultBinding private constructor(
    val root: LinearLayout,
    val b: FrameLayout,
    val c: Toolbar,
    val d: TextView,
    val e: TextView,
    val f: TextView,
    val g: TextView,
    val h: TextView,
    val i: MoreOptions,
    val j: TextView,
    val k: TextView,
    val l: TextView
) {
    /** The included quiz_toolbar under its minified names: b back, d speak, e menu, f title. */
    class Toolbar(val root: LinearLayout, val b: ImageView, val d: ImageView, val e: ImageView, val f: TextView) {
        companion object {
            fun bind(view: View): Toolbar = Toolbar(
                view as LinearLayout,
                view.findViewById(R.id.ivBack),
                view.findViewById(R.id.ivSpeak),
                view.findViewById(R.id.ivMenu),
                view.findViewById(R.id.tvTitle)
            )
        }
    }

    /**
     * The included quiz_more_options under its minified names: b..e the gratitude, love, secret
     * crush and soulmate buttons, f, g, i, j their rows, h the panel itself.
     */
    class MoreOptions(
        val root: LinearLayout,
        val b: Button,
        val c: Button,
        val d: Button,
        val e: Button,
        val f: LinearLayout,
        val g: LinearLayout,
        val h: LinearLayout,
        val i: LinearLayout,
        val j: LinearLayout
    ) {
        companion object {
            fun bind(view: View): MoreOptions = MoreOptions(
                view as LinearLayout,
                view.findViewById(R.id.btnGratitudeQuiz),
                view.findViewById(R.id.btnLoveQuiz),
                view.findViewById(R.id.btnSecretCrush),
                view.findViewById(R.id.btnSoulmate),
                view.findViewById(R.id.layoutGratitudeQuiz),
                view.findViewById(R.id.layoutLoveQuiz),
                view,
                view.findViewById(R.id.layoutSecretCrush),
                view.findViewById(R.id.layoutSoulmate)
            )
        }
    }

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityLoveQuizResultBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityLoveQuizResultBinding {
            val view = inflater.inflate(R.layout.activity_love_quiz_result, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): ActivityLoveQuizResultBinding = ActivityLoveQuizResultBinding(
            view as LinearLayout,
            view.findViewById(R.id.b),
            Toolbar.bind(view.findViewById(R.id.c)),
            view.findViewById(R.id.d),
            view.findViewById(R.id.e),
            view.findViewById(R.id.f),
            view.findViewById(R.id.g),
            view.findViewById(R.id.h),
            MoreOptions.bind(view.findViewById(R.id.i)),
            view.findViewById(R.id.j),
            view.findViewById(R.id.k),
            view.findViewById(R.id.l)
        )
    }
}
