/*
 * Selection lives in AppPrefs, not in the adapter: a click writes the position and a flag, and
 * every bind recomputes isSelected from those two prefs. After a click the whole list is rebound
 * with notifyDataSetChanged, so the previously selected row clears. The activity receives the
 * model's bigImg for the portrait and is told to show Next.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R
import com.example.soulcompanion.secretcrush.EyeColorActivity
import com.example.soulcompanion.secretcrush.model.EyeModel
import utils.AppPrefs

/**
 * The eye colours of EyeColorActivity. Items named "null" are the grid's empty places: shown
 * faded, without a name, and not selectable. A tap on a colour sets the portrait's eyes, stores the
 * position as "postioneye" with "postion_onclick_eye" = 1, and shows Next.
 */
class EyeModelAdapter(
    private val models: ArrayList<EyeModel>,
    private val activity: EyeColorActivity
) : RecyclerView.Adapter<EyeModelAdapter.EyeHolder>() {

    class EyeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val eyeImage: ImageView = view.findViewById(R.id.eyeImage)
        val eyeName: TextView = view.findViewById(R.id.eyeName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EyeHolder =
        EyeHolder(LayoutInflater.from(activity).inflate(R.layout.item_crush_eye, parent, false))

    override fun onBindViewHolder(holder: EyeHolder, position: Int) {
        val model = models[position]
        // Because of the non-null assertion, binding throws if AppPrefs.getInstance returns null.
        val prefs = AppPrefs.getInstance(activity)!!
        holder.eyeImage.setImageResource(model.img)
        // Holders are recycled, so placeholder cells reset every property a real cell sets (text,
        // alpha, selection, listener); otherwise they could keep a colour's state.
        if (model.name == "null") {
            holder.eyeName.text = ""
            holder.itemView.alpha = 0.3f
            holder.itemView.isSelected = false
            holder.itemView.setOnClickListener(null)
            return
        }
        holder.eyeName.text = model.name
        holder.itemView.alpha = 1f
        // Both prefs must agree: the flag must be 1 and the stored position must equal this row.
        // With the defaults 0 and -1, no row is selected before the first tap.
        holder.itemView.isSelected =
            prefs.getInt("postion_onclick_eye", 0) == 1 && prefs.getInt("postioneye", -1) == position
        holder.itemView.setOnClickListener {
            prefs.putInt("postioneye", holder.adapterPosition)
            prefs.putInt("postion_onclick_eye", 1)
            activity.setEyeImage(models[holder.adapterPosition].bigImg)
            activity.showNextButton()
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = models.size
}
