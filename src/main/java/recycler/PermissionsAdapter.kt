package recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltevex.android.R
import com.caltevex.android.permissions.permissionsrecycler.PermissionsObject

/**
 * Lists the permissions still to be granted: icon (the drawable named by the row's icon, e.g.
 * "ic_sms"), title and subtitle.
 */
class PermissionsAdapter(
    val context: Context,
    val permissions: ArrayList<PermissionsObject>
) : RecyclerView.Adapter<PermissionsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.permission_icon)
        val title: TextView = view.findViewById(R.id.permission_title)
        val subtitle: TextView = view.findViewById(R.id.permission_subtitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_permission, parent, false))

    override fun getItemCount(): Int = permissions.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = permissions[position]
        holder.title.text = item.title
        holder.subtitle.text = item.subTitle
        holder.icon.setImageResource(context.resources.getIdentifier(item.icon, "drawable", context.packageName))
    }
}
