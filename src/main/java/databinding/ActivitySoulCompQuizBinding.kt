/*
 * Holds typed references to the views of the quiz layout, so callers do not have to look them up
 * again. There are two ways to get a binding: inflate builds the view tree and then calls bind, or
 * bind is called on a tree that already exists. bind casts the root, looks up each child by id and
 * hands the included top bar to NavBar.bind. Every field is set once in the constructor and never
 * changes.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.example.soulcompanion.R

/**
 * Soul companion quiz (layout activity_soul_comp_quiz): progress bar and line, "N of M", stage and
 * the question pager. Its caller reads the root as getRoot().
 */
class ActivitySoulCompQuizBinding private constructor(
    private val rootView: LinearLayout,
    val navBar: NavBar,
    val progressBar: RoundCornerProgressBar,
    val progressLine: View,
    val questionCountText: TextView,
    val levelText: TextView,
    val viewPager: ViewPager2,
    val bannerContainer: FrameLayout
) {
    /**
     * The root is private and can only be read through this method, while the other bindings here
     * expose a root property.
     */
    fun getRoot(): LinearLayout = rootView

    /** The top bar (id navBar): back, title, the hint row and the reset ("resume") button. */
    class NavBar(
        val root: LinearLayout,
        val backButton: ImageView,
        val titleText: TextView,
        val hintLayout: LinearLayout,
        val resumeButton: ImageView
    ) {
        companion object {
            /**
             * The included bar's root must be a LinearLayout or the cast throws
             * ClassCastException; its children are then looked up by id inside that bar only.
             */
            fun bind(view: View): NavBar = NavBar(
                view as LinearLayout,
                view.findViewById(R.id.backButton),
                view.findViewById(R.id.titleText),
                view.findViewById(R.id.hintLayout),
                view.findViewById(R.id.resumeButton)
            )
        }
    }

    companion object {
        /**
         * Inflates with no parent, so nothing is attached and the caller must add the returned
         * root or set it as content.
         */
        fun inflate(inflater: LayoutInflater): ActivitySoulCompQuizBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivitySoulCompQuizBinding {
            // Inflates with attachToParent false, so LayoutInflater returns the new tree itself
            // and attaching happens by hand below.
            val view = inflater.inflate(R.layout.activity_soul_comp_quiz, parent, false)
            // If attach is true and parent is null, the !! throws NullPointerException here.
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        fun bind(view: View): ActivitySoulCompQuizBinding = ActivitySoulCompQuizBinding(
            view as LinearLayout,
            NavBar.bind(view.findViewById(R.id.navBar)),
            view.findViewById(R.id.progressBar),
            view.findViewById(R.id.progressLine),
            view.findViewById(R.id.questionCountText),
            view.findViewById(R.id.levelText),
            view.findViewById(R.id.viewPager),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
