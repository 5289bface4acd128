/*
 * Selection is recomputed on every bind from AppPrefs ("postion" and "postion_onclick"), so the
 * adapter keeps no selection field, and notifyDataSetChanged after a click refreshes all rows.
 * Each row's image is tinted from the item's colour resource. The tapped colour's ColorStateList
 * goes to the activity for the preview.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R
import com.example.soulcompanion.secretcrush.HairColorActivity
import com.example.soulcompanion.secretcrush.model.HairImageModel
import utils.AppPrefs

/**
 * The hair colours of HairColorActivity. A tap tints the preview, stores the colour as
 * "pass_hair_img" (read by EyeColorActivity) and the chosen position as "postion" with
 * "postion_onclick" = 1, and enables Next. Only a tapped item is shown selected.
 */
class HairImageAdapter(
    private val items: ArrayList<HairImageModel>,
    private val activity: HairColorActivity
) : RecyclerView.Adapter<HairImageAdapter.HairHolder>() {

    class HairHolder(view: View) : RecyclerView.ViewHolder(view) {
        val hairImage: ImageView = view.findViewById(R.id.hairImage)
        val hairName: TextView = view.findViewById(R.id.hairName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HairHolder =
        HairHolder(LayoutInflater.from(activity).inflate(R.layout.item_crush_hair, parent, false))

    override fun onBindViewHolder(holder: HairHolder, position: Int) {
        val item = items[position]
        val prefs = AppPrefs.getInstance(activity)!!
        holder.hairImage.setImageResource(item.img)
        // item.color is a colour resource id; ContextCompat resolves it into a ColorStateList for
        // the tint.
        holder.hairImage.imageTintList = ContextCompat.getColorStateList(activity, item.color)
        holder.hairName.text = item.name
        holder.itemView.isSelected =
            prefs.getInt("postion_onclick", 0) == 1 && prefs.getInt("postion", -1) == position
        holder.itemView.setOnClickListener {
            val chosen = items[holder.adapterPosition]
            prefs.putInt("postion", holder.adapterPosition)
            prefs.putInt("postion_onclick", 1)
            // The pref holds the resource id, not a resolved colour value, so whoever reads it
            // must resolve it again.
            prefs.putInt("pass_hair_img", chosen.color)
            // Because of the non-null assertion, this throws if the id yields no ColorStateList.
            activity.setTintColor(ContextCompat.getColorStateList(activity, chosen.color)!!)
            activity.enableNextButton()
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = items.size
}
