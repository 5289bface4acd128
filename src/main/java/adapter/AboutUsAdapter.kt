/*
 * Binds a replaceable list of nullable AboutUsModel entries to pages built from
 * ItemAboutUsBinding, each stretched to fill the pager. The passed Activity supplies the inflater
 * context. Calling updateList rebinds every page from the new list, since it swaps the reference
 * and calls notifyDataSetChanged. Each image loads through Glide, with a drawable placeholder
 * until the load finishes.
 */
package adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.soulcompanion.activity.AboutUsModel
import databinding.ItemAboutUsBinding
import res.DrawableIds

/**
 * Pages of the About intro slider (ViewPager2): each page shows an entry's image, title and text.
 * updateList swaps in a reloaded list.
 */
class AboutUsAdapter(
    private val activity: Activity,
    private var items: ArrayList<AboutUsModel?>
) : RecyclerView.Adapter<AboutUsAdapter.PageHolder>() {

    class PageHolder(val binding: ItemAboutUsBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The passed list is kept by reference, not copied, so later edits to it appear only after
     * another notify call.
     */
    fun updateList(list: ArrayList<AboutUsModel?>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val binding = ItemAboutUsBinding.inflate(LayoutInflater.from(activity), parent, false)
        // ViewPager2 pages fill the pager
        binding.root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return PageHolder(binding)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        // A null entry is skipped: nothing is bound, so the page keeps its views as they are.
        val item = items[position] ?: return
        holder.binding.tvTitle.text = item.title
        holder.binding.tvDescription.text = item.description
        Glide.with(holder.itemView).load(item.image).placeholder(DrawableIds.placeholder)
            .into(holder.binding.ivImage)
    }

    override fun getItemCount(): Int = items.size
}
