/*
 * Binds MoreAppItem rows with a Glide-loaded logo. A tap fires ACTION_VIEW on a link, and the
 * system picks the app that handles it. Both inflation and the launch go through the passed
 * Activity.
 */
package adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.soulcompanion.R
import com.example.soulcompanion.model.MoreAppItem

/** Family apps: logo, name and subtitle; a tap opens the app's store page. */
class MoreAppsAdapter(
    private val items: ArrayList<MoreAppItem>,
    private val activity: Activity
) : RecyclerView.Adapter<MoreAppsAdapter.AppHolder>() {

    class AppHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivAppLogo: ImageView = view.findViewById(R.id.ivAppLogo)
        val tvAppName: TextView = view.findViewById(R.id.tvAppName)
        val tvAppSubtitle: TextView = view.findViewById(R.id.tvAppSubtitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHolder =
        AppHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_app, parent, false))

    override fun onBindViewHolder(holder: AppHolder, position: Int) {
        val item = items[position]
        holder.tvAppName.text = item.name
        holder.tvAppSubtitle.text = item.subTitle
        Glide.with(holder.itemView).load(item.logo).into(holder.ivAppLogo)
        holder.itemView.setOnClickListener {
            // app_url is the store link; without one the Play Store page of the package is opened.
            val link = item.url.ifEmpty { "https://play.google.com/store/apps/details?id=" + item.packageName }
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }
    }

    override fun getItemCount(): Int = items.size
}
