/*
 * Binds each ZodiacSignDisItem to the ItemZodiacSignBinding layout: the display name as text, and
 * the card image loaded by Glide with a placeholder. A tap passes the item captured at bind time
 * to onItemClick, so the callback receives the sign object rather than a position.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.soulcompanion.discover.model.ZodiacSignDisItem
import databinding.ItemZodiacSignBinding
import res.DrawableIds

/** The sign grid of Discover Yourself: each sign's card (card_url) and name; a tap hands the sign on. */
class ZodiacSignAdapter(
    private val context: Context,
    private val items: ArrayList<ZodiacSignDisItem>,
    private val onItemClick: (ZodiacSignDisItem) -> Unit
) : RecyclerView.Adapter<ZodiacSignAdapter.SignHolder>() {

    class SignHolder(val binding: ItemZodiacSignBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignHolder =
        SignHolder(ItemZodiacSignBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: SignHolder, position: Int) {
        val item = items[position]
        holder.binding.zodiacText.text = item.zodiacDisplay
        Glide.with(holder.itemView).load(item.cardUrl).placeholder(DrawableIds.cardPlaceholder)
            .into(holder.binding.cardImage)
        /**
         * The captured item is the one bound to this holder; rebinding the holder sets a new
         * listener that replaces this one.
         */
        holder.binding.root.setOnClickListener { onItemClick(item) }
    }

    override fun getItemCount(): Int = items.size
}
