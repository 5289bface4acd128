/*
 * Binds a list of zodiac sign items to cards that show the display name and an image loaded with
 * Glide. The same placeholder is used while loading and on error. A tap records that row's
 * position as selected and asks RecyclerView to rebind the old and new selected rows. It then
 * passes the tapped item to the caller's callback. The list is the caller's own ArrayList
 * reference.
 */
package com.example.soulcompanion.zodiac

import res.DrawableIds
import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.soulcompanion.discover.model.ZodiacSignDisItem
import databinding.ItemZodiacSignBinding
import java.util.ArrayList

class ZodiacSignPopupAdapter(
    private val context: Activity,
    private val zodiacList: ArrayList<ZodiacSignDisItem>,
    private val onItemClick: (ZodiacSignDisItem) -> Unit
) : RecyclerView.Adapter<ZodiacSignPopupAdapter.ViewHolder>() {

    /**
     * -1 means no card has been tapped yet.
     */
    private var selectedPosition = -1

    inner class ViewHolder(val binding: ItemZodiacSignBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ZodiacSignDisItem, position: Int) {
            // The !! throws if an item has no display name.
            binding.zodiacText.text = item.zodiacDisplay!!

            Glide.with(context)
                .load(item.cardUrl)
                .placeholder(DrawableIds.cardPlaceholder)
                .error(DrawableIds.cardPlaceholder)
                .into(binding.cardImage)

            binding.root.setOnClickListener {
                val previousPosition = selectedPosition
                selectedPosition = position
                // Both rows are rebound. On the first tap previousPosition is -1.
                notifyItemChanged(previousPosition)
                notifyItemChanged(selectedPosition)
                onItemClick(item)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemZodiacSignBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The bound position is passed along so the click handler can record it as the selection.
        holder.bind(zodiacList[position], position)
    }

    override fun getItemCount(): Int = zodiacList.size
}
