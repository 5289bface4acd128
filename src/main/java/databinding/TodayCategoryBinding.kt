/*
 * Wraps today_category: a header handed to TodayHeaderBinding, a RecyclerView and a banner
 * container under a LinearLayout root. inflate creates the tree, and bind also accepts one created
 * elsewhere.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R

/** Categories of the affirmation or facts array (layout today_category). */
class TodayCategoryBinding private constructor(
    val root: LinearLayout,
    val header: TodayHeaderBinding,
    val recyclerView: RecyclerView,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): TodayCategoryBinding = inflate(inflater, null, false)

        /**
         * attachToRoot false makes LayoutInflater return the layout root, which bind needs for its
         * cast.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): TodayCategoryBinding {
            val view = inflater.inflate(R.layout.today_category, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * Builds the header binding from the header subtree before the constructor runs.
         */
        fun bind(view: View): TodayCategoryBinding = TodayCategoryBinding(
            view as LinearLayout,
            TodayHeaderBinding.bind(view.findViewById(R.id.header)),
            view.findViewById(R.id.recyclerView),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
