/*
 * Gives typed access to today_cate_details: a toolbar passed to TodayToolbarBinding, a
 * RecyclerView, the noDataView TextView and a banner container, under a LinearLayout root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R

/** The entries of one category (layout today_cate_details). */
class TodayCateDetailsBinding private constructor(
    val root: LinearLayout,
    val toolbar: TodayToolbarBinding,
    val recyclerView: RecyclerView,
    val noDataView: TextView,
    val bannerContainer: FrameLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater): TodayCateDetailsBinding = inflate(inflater, null, false)

        /**
         * The view is added to parent by hand only when attach is true, so the one-argument
         * overload leaves it detached.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): TodayCateDetailsBinding {
            val view = inflater.inflate(R.layout.today_cate_details, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * TodayToolbarBinding.bind receives the view with id toolbar and casts it to LinearLayout.
         */
        fun bind(view: View): TodayCateDetailsBinding = TodayCateDetailsBinding(
            view as LinearLayout,
            TodayToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.recyclerView),
            view.findViewById(R.id.noDataView),
            view.findViewById(R.id.bannerContainer)
        )
    }
}
