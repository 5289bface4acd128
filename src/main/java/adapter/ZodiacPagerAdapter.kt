package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.soulcompanion.discover.model.ZodiacSignDisItem
import databinding.ItemZodiacSignBinding
import res.DrawableIds

/**
 * The sign pager of a Discover Yourself result: one page per sign, its card (card_url) and name.
 * The screen (its mode given as type) moves the pager to the sign it found.
 */
class ZodiacPagerAdapter(
    private val context: Context,
    private val type: String,
    private val items: List<ZodiacSignDisItem>
) : RecyclerView.Adapter<ZodiacPagerAdapter.PageHolder>() {

    class PageHolder(val binding: ItemZodiacSignBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val binding = ItemZodiacSignBinding.inflate(LayoutInflater.from(context), parent, false)
        // ViewPager2 pages fill the pager
        binding.root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return PageHolder(binding)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val item = items[position]
        holder.binding.zodiacText.text = item.zodiacDisplay
        Glide.with(holder.itemView).load(item.cardUrl).placeholder(DrawableIds.cardPlaceholder)
            .into(holder.binding.cardImage)
    }

    override fun getItemCount(): Int = items.size
}
