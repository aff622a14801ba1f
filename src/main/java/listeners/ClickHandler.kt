package listeners

import android.view.View
import app.permission.PermissionBottomSheet
import devoptions.DisableDevOptionsDialog

/**
 * Button clicks by action: 2 the developer-options prompt's continue button (its action runs,
 * then it closes), 3 the permission sheet's button (its host gets the sheet's request code,
 * then it closes).
 */
class ClickHandler(private val target: Any, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            2 -> {
                val dialog = target as DisableDevOptionsDialog
                dialog.listener?.onAction()
                dialog.dismiss()
            }
            3 -> {
                val sheet = target as PermissionBottomSheet
                sheet.denyListener?.onItemAction(sheet.sheetType)
                sheet.dismiss()
            }
        }
    }
}
