/*
 * Binds the dice roll layout: the VideoView that plays the roll, the text for the rolled digit and
 * the banner container. inflate creates the tree and hands it to bind; bind on its own serves a
 * tree inflated elsewhere.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import com.example.soulcompanion.R

/** Dice roll screen (layout ask_process): the dice video and the rolled digit. */
class AskProcessBinding private constructor(
    val root: LinearLayout,
    val videoView: VideoView,
    val tvNumber: TextView,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): AskProcessBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): AskProcessBinding {
            val view = inflater.inflate(R.layout.ask_process, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Each findViewById returns a typed view because the constructor parameter fixes its type
         * argument.
         */
        fun bind(view: View): AskProcessBinding = AskProcessBinding(
            view as LinearLayout,
            view.findViewById(R.id.videoView),
            view.findViewById(R.id.tvNumber),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
