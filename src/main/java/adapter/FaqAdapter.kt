/*
 * Expanded state is kept on each FAQModel, not in the holder, so a recycled row shows the right
 * state when rebound. A click flips the flag on the model, and notifyItemChanged rebinds only that
 * row, which sets the answer's visibility.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R
import com.example.soulcompanion.model.FAQModel

/** FAQ rows: the title always shows; a tap expands or collapses the answer (FAQModel.isExpanded). */
class FaqAdapter(
    private val context: Context,
    private val items: ArrayList<FAQModel>
) : RecyclerView.Adapter<FaqAdapter.FaqHolder>() {

    class FaqHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFaqTitle: TextView = view.findViewById(R.id.tvFaqTitle)
        val tvFaqDescription: TextView = view.findViewById(R.id.tvFaqDescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqHolder =
        FaqHolder(LayoutInflater.from(context).inflate(R.layout.item_faq, parent, false))

    override fun onBindViewHolder(holder: FaqHolder, position: Int) {
        val item = items[position]
        holder.tvFaqTitle.text = item.title
        holder.tvFaqDescription.text = item.description
        holder.tvFaqDescription.visibility = if (item.isExpanded) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // bindingAdapterPosition is NO_POSITION while the row is pending removal or before
            // layout; the click is then ignored rather than indexing the list with -1.
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            items[index].isExpanded = !items[index].isExpanded
            notifyItemChanged(index)
        }
    }

    override fun getItemCount(): Int = items.size
}
