/*
 * Keeps one highlighted row, selectedIndex, shown through both isSelected and a background colour
 * resource. A click records the new index and passes the language name and code at that index to
 * LanguagesListActivity. Both arrays are read at the same index, so they must match in length and
 * order. The context must be that activity, since the click casts it.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R
import com.example.soulcompanion.settings.LanguagesListActivity

/**
 * Rows of the language list. A tap marks the row as selected and hands its name, code and
 * position to LanguagesListActivity.selectLanguage.
 */
class LanguageAdapter(
    private val context: Context,
    private var selectedIndex: Int,
    private val languagesArray: ArrayList<String>,
    private val languagesCodeArray: ArrayList<String>
) : RecyclerView.Adapter<LanguageAdapter.LanguageHolder>() {

    class LanguageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvLanguage: TextView = view.findViewById(R.id.tvLanguage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageHolder =
        LanguageHolder(LayoutInflater.from(context).inflate(R.layout.item_language, parent, false))

    override fun onBindViewHolder(holder: LanguageHolder, position: Int) {
        holder.tvLanguage.text = languagesArray[position]
        holder.itemView.isSelected = position == selectedIndex
        holder.itemView.setBackgroundResource(
            if (position == selectedIndex) R.color.settings_row_selected else R.color.settings_row_normal
        )
        holder.itemView.setOnClickListener {
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            // No notify call follows, so the highlight moves only when the list is next rebound.
            selectedIndex = index
            (context as LanguagesListActivity).selectLanguage(languagesArray[index], languagesCodeArray[index], index)
        }
    }

    override fun getItemCount(): Int = languagesArray.size
}
