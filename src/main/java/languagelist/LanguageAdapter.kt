package languagelist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ErrorBinding
import com.caltevex.android.R
import com.caltevex.android.language.LanguageActivity
import com.caltevex.android.language.LanguageSelectionModel

/**
 * The language list: each row shows the language's first letter, title and subtitle; the row at
 * the activity's selectedIndex is marked. A tap selects the row and puts its continue text on the
 * activity's action button.
 */
class LanguageAdapter(
    val activity: LanguageActivity,
    val items: Array<LanguageSelectionModel>
) : RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {

    class ViewHolder(val binding: ErrorBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: ErrorBinding =
            DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.language_item, parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val binding = holder.binding
        val title = item.title ?: ""
        binding.settingsText.text = title.take(1)
        binding.descriptionText.text = title
        binding.titleText.text = item.subtitle ?: ""
        val selected = position == activity.selectedIndex
        binding.errorImage.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        binding.divider.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        if (selected) {
            activity.binding?.actionButton?.text = item.continueButtonTitle
        }
        binding.errorLayout.setOnClickListener {
            activity.selectedIndex = holder.bindingAdapterPosition
            notifyDataSetChanged()
        }
    }
}
