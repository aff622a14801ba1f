/*
 * Installs a custom selection action-mode callback on the EditText. It hides the standard items
 * when the menu is created and leaves the rest of the menu unchanged.
 */
package app.device

import android.os.Build
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

/**
 * Hides the cut, copy, share and select-all items of the text selection menu.
 */
fun EditText.hideSelectionMenuItems() {
    customSelectionActionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            val cut = menu?.findItem(android.R.id.cut)
            val copy = menu?.findItem(android.R.id.copy)
            // The android.R.id.shareText item exists only from API 23 (M), so its lookup is gated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val shareItem = menu?.findItem(android.R.id.shareText)
                shareItem?.isVisible = false
            }
            val select = menu?.findItem(android.R.id.selectAll)
            // With a null menu all found items are also null, so nothing is hidden.
            menu?.run {
                cut?.isVisible = false
                copy?.isVisible = false
                select?.isVisible = false
            }
            // Returning true lets the action mode start, so the menu still shows any remaining
            // items.
            return true
        }

        // False reports that the menu was not changed on prepare.
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false
        override fun onDestroyActionMode(mode: ActionMode?) = Unit

    }
}
