/*
 * Holds the profile form header's back icon, title and action icon under the LinearLayout root of
 * user_detail_header. UserDetailBinding builds it by calling bind on its header view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.soulcompanion.R

/** Header of the profile form (layout user_detail_header), included as `header`. */
class UserDetailHeaderBinding private constructor(
    val root: LinearLayout,
    val btnBack: ImageView,
    val txtTitle: TextView,
    val btnAction: ImageView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): UserDetailHeaderBinding = inflate(inflater, null, false)

        /**
         * Inflates against the parent without attaching, so the header root is returned. attach
         * true then adds it to the parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): UserDetailHeaderBinding {
            val view = inflater.inflate(R.layout.user_detail_header, parent, false)
            if (attach) parent!!.addView(view)
            return bind(view)
        }

        /**
         * The cast throws unless the header root is a LinearLayout.
         */
        fun bind(view: View): UserDetailHeaderBinding = UserDetailHeaderBinding(
            view as LinearLayout,
            view.findViewById(R.id.btnBack),
            view.findViewById(R.id.txtTitle),
            view.findViewById(R.id.btnAction)
        )
    }
}
