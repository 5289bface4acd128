package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.soulcompanion.R
import model.AffirmationItem

/**
 * Rows of the affirmation and facts module. Without an array name (TodayCategoryActivity) each row
 * is a category title with its entry count; with one (TodayCateDetailsActivity) each row is an
 * entry's text, marked with the affirmation or facts art. A tap gives the item and its position.
 */
class CategoryAdapter(
    private val context: Context,
    private val items: List<AffirmationItem>,
    private val arrayName: String?,
    private val onItemClick: (AffirmationItem, Int) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.CategoryHolder>() {

    constructor(context: Context, categories: List<AffirmationItem>, onCategoryClick: (AffirmationItem) -> Unit) :
        this(context, categories, null, { item, _ -> onCategoryClick(item) })

    class CategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
        val categoryIcon: ImageView = view.findViewById(R.id.categoryIcon)
        val categoryTitle: TextView = view.findViewById(R.id.categoryTitle)
        val categoryCount: TextView = view.findViewById(R.id.categoryCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder =
        CategoryHolder(LayoutInflater.from(context).inflate(R.layout.item_today_category, parent, false))

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        val item = items[position]
        if (arrayName == null) {
            holder.categoryTitle.text = HtmlCompat.fromHtml(item.title, HtmlCompat.FROM_HTML_MODE_LEGACY)
            holder.categoryCount.text = item.details
        } else {
            holder.categoryTitle.text = HtmlCompat.fromHtml(item.details, HtmlCompat.FROM_HTML_MODE_LEGACY)
            holder.categoryCount.visibility = View.GONE
            holder.categoryIcon.visibility = View.VISIBLE
            holder.categoryIcon.setImageResource(
                if (arrayName.contains("AffirmationInfo")) R.drawable.affirmation_art else R.drawable.affirmation_facts_art
            )
        }
        holder.itemView.setOnClickListener { onItemClick(item, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = items.size
}
